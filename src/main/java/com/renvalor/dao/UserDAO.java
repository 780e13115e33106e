/*
 * Reads and writes rows of the user table through plain JDBC, opening one connection and one
 * prepared statement per call and closing both with try-with-resources before the method returns.
 * Inserts and updates copy their arguments into the positional parameters of fixed SQL strings
 * held in static fields. Lookups run a SELECT and pass the ResultSet to map, which builds at most
 * one User from the next row, or to mapAll, which calls map until it returns null. Failures inside
 * the try blocks are logged with ExceptionUtil.getDetails and rethrown as a new
 * IllegalStateException with a generic message. Checks placed before a try block, as in insert,
 * throw their own message instead.
 */
package com.renvalor.dao;

import com.renvalor.entity.User;
import com.renvalor.entity.UserType;
import com.renvalor.framework.connector.JDBCConnector;
import com.renvalor.util.DBDeleteUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Has no instance state; every method works only from its arguments and the static SQL strings.
 */
public class UserDAO {

  /**
   * Every catch block in this class writes its failure details to this logger before rethrowing.
   */
  public static final Logger s_logger = LogManager.getLogger(UserDAO.class);

  /**
   * The column order here fixes parameter positions 1 to 17, which insert binds by index, so
   * adding a column means adding a placeholder and a matching setX call at the right position.
   * user_id and the customer and subscription id columns that map reads back are not set by this
   * statement.
   */
  private static String INSERT_USER_SQL = "INSERT INTO user (email, password, enterprise, phone_num, linkedin_user_id, user_type, ft_user_type, hh_user_type, twitter_user_id, google_user_id, name, picture, cookie_id, newsletter_subscription, is_verified, last_visited_org_id, default_org_id) VALUES "
      + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  /**
   * Unpacks every field the INSERT needs from the User and forwards them to the long overload,
   * which does the checks and the write. The User's user id is never read, and the new row's id is
   * not written back to the object.
   */
  public void insert(User user) {
    String name = user.getName();
    String emailId = user.getEmail();
    String password = user.getPassword();
    String enterprise = user.getEnterprise();
    String phoneNum = user.getPhoneNum();
    String linkedinId = user.getLinkedinId();
    UserType userType = user.getUserType();
    UserType ftUserType = user.getFtUserType();
    UserType hhUserType = user.getHhUserType();
    String twitterUserId = user.getTwitterUserId();
    String googleUserId = user.getGoogleUserId();
    String picture = user.getPictureURL();
    String cookieId = user.getCookieId();
    boolean newsletterSubscription = user.isNewsletterSubscription();
    boolean isVerified = user.isVerified();
    int lastVisitedOrgId = user.getLastVisitedOrgId();
    int defaultOrgId = user.getDefaultOrgId();
    insert(name, emailId, password, enterprise, phoneNum, linkedinId, userType, ftUserType,
        hhUserType, twitterUserId, googleUserId, picture, cookieId, newsletterSubscription,
        isVerified, lastVisitedOrgId, defaultOrgId);
  }

  /**
   * Rejects the call before touching the database when all three user types are null or when the
   * email fails StringUtil.isValid. Because these throws sit outside the try, the caller gets
   * these exact messages rather than the generic one. On success one row is inserted; any database
   * failure is logged with the main identifying fields and rethrown as IllegalStateException.
   */
  public void insert(String name, String emailId, String password, String enterprise, String phoneNum,
      String linkedinId, UserType userType, UserType ftUserType, UserType hhUserType, String twitterUserId, String googleUserId, String picture,
      String cookieId, boolean newsletterSubscription, boolean isVerified, int lastVisitedOrgId, int defaultOrgId) {
    // At least one of the three type columns must be set; for example userType null, ftUserType
    // non-null and hhUserType null passes.
    if (userType == null && ftUserType == null && hhUserType == null) {
      throw new IllegalStateException("User Type isn't valid!");
    }
    if (!StringUtil.isValid(emailId)) {
      throw new IllegalStateException("Email Id isn't valid!");
    }

    // The connection and the statement are closed in reverse order by try-with-resources, even
    // when a bind or the execute throws.
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(INSERT_USER_SQL);) {

      // The email has already passed this same check above, so on this path the value itself is
      // bound.
      if (!StringUtil.isValid(emailId)) {
        statement.setString(1, null);
      } else {
        statement.setString(1, emailId);
      }

      // Password and enterprise go through StringUtil.isValid, so any value it rejects is stored
      // as NULL. The fields below are mapped to NULL only when they are actually null, and any
      // other string, empty included, is stored as given.
      if (!StringUtil.isValid(password)) {
        statement.setString(2, null);
      } else {
        statement.setString(2, password);
      }

      if (!StringUtil.isValid(enterprise)) {
        statement.setString(3, null);
      } else {
        statement.setString(3, enterprise);
      }

      if (phoneNum == null) {
        statement.setString(4, null);
      } else {
        statement.setString(4, phoneNum);
      }

      if (linkedinId == null) {
        statement.setString(5, null);
      } else {
        statement.setString(5, linkedinId);
      }

      // Enum types are stored as their toString text, and map turns that text back with
      // UserType.lineantValueOf, so the two forms must stay in step.
      if (userType == null) {
        statement.setString(6, null);
      } else {
        statement.setString(6, userType.toString());
      }

      if (ftUserType == null) {
        statement.setString(7, null);
      } else {
        statement.setString(7, ftUserType.toString());
      }

      if (hhUserType == null) {
        statement.setString(8, null);
      } else {
        statement.setString(8, hhUserType.toString());
      }

      if (twitterUserId == null) {
        statement.setString(9, null);
      } else {
        statement.setString(9, twitterUserId);
      }

      if (googleUserId == null) {
        statement.setString(10, null);
      } else {
        statement.setString(10, googleUserId);
      }

      if (name == null) {
        statement.setString(11, null);
      } else {
        statement.setString(11, name);
      }

      if (picture == null) {
        statement.setString(12, null);
      } else {
        statement.setString(12, picture);
      }

      if (cookieId == null) {
        statement.setString(13, null);
      } else {
        statement.setString(13, cookieId);
      }

      // Primitive values cannot be null, so the two flags and the two org ids are bound as given,
      // with no NULL branch.
      statement.setBoolean(14, newsletterSubscription);
      statement.setBoolean(15, isVerified);
      statement.setInt(16, lastVisitedOrgId);
      statement.setInt(17, defaultOrgId);
      
      // execute is used rather than executeUpdate, so the number of inserted rows is not passed
      // back to the caller.
      statement.execute();
    } catch (Exception e) {
      // The log entry carries the email, enterprise, phone and external account ids to help trace
      // the row, but never the password.
      s_logger.error("Failed to insert user." + " emailId: " + emailId + ", Enterprise: "
          + enterprise + ", phoneNum: " + phoneNum + "linkedinId: " + linkedinId + "userType: " + userType + " stripeEmailId:" + userType + " product type:" + ftUserType + " twitter user id:" + twitterUserId + " Google user id: " + googleUserId + " subscription Flag: " + newsletterSubscription + ", isVerified: " + isVerified + " - Exception:  " + ExceptionUtil.getDetails(e));
      // The new exception carries no cause; the failure details live only in the log entry above.
      throw new IllegalStateException("Sorry, couldn't insert the user");
    }
  }

  private static String SELECT_USER_SQL = "SELECT * FROM user WHERE user_id = ?";

  /**
   * Returns the User for the given id, or null when no row matches, because map returns null on an
   * empty ResultSet. An id of 0 or a negative id is not rejected here; it simply runs the query
   * and finds nothing.
   */
  public User select(int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_USER_SQL);) {
      statement.setInt(1, userId);
      // The ResultSet is not in the try header, but closing the statement at the end of the block
      // also closes its ResultSet, as JDBC requires. map has finished reading by then.
      ResultSet resultSet = statement.executeQuery();
      User user = map(resultSet);
      return user;
    } catch (Exception e) {
      s_logger.error("Failed to select records " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve User");
    }
  }

  private static String SELECT_USER_SQL_BY_EMAIL = "SELECT * FROM user WHERE email = ?";

  /**
   * Looks up by exact email and maps only the first row returned. If several rows share the email,
   * the query has no ORDER BY, so the database decides which row comes first; selectAllByEmail
   * returns them all. A null email finds nothing, because SQL equality with NULL is never true.
   */
  public User selectByEmail(String emailId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_USER_SQL_BY_EMAIL);) {
      statement.setString(1, emailId);
      ResultSet resultSet = statement.executeQuery();
      User user = map(resultSet);
      return user;
    } catch (Exception e) {
      s_logger.error("Failed to select records " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve User");
    }
  }

  private static String SELECT_USER_SQL_BY_EMAIL_PASSWORD = "SELECT * FROM user WHERE email = ? AND password = ?";

  /**
   * Returns a User only when a row has both the exact email and the exact stored password text,
   * and null otherwise. The database compares the values as passed in; nothing here transforms
   * them.
   */
  public User selectByEmail_Password(String email, String password) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_USER_SQL_BY_EMAIL_PASSWORD);) {
      statement.setString(1, email);
      statement.setString(2, password);
      ResultSet resultSet = statement.executeQuery();
      User user = map(resultSet);
      return user;
    } catch (Exception e) {
      s_logger.error("Failed to select records " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't find the User");
    }
  }

  /**
   * Shares the single-user email query with selectByEmail but collects every matching row through
   * mapAll. When none match it returns an empty list rather than null.
   */
  public List<User> selectAllByEmail(String emailId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_USER_SQL_BY_EMAIL);) {
      statement.setString(1, emailId);
      ResultSet resultSet = statement.executeQuery();
      List<User> user = mapAll(resultSet);
      return user;
    } catch (Exception e) {
      s_logger.error("Failed to select records " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve User");
    }
  }

  private static String SELECT_USER_SQL_BY_LINKEDIN_ID = "SELECT * FROM user WHERE linkedin_user_id = ?";

  /**
   * Follows the same pattern as the email lookup: it returns the first row whose external account
   * id column equals the argument, or null. A null argument finds nothing.
   */
  public User selectByLinkedinId(String linkedinId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_USER_SQL_BY_LINKEDIN_ID);) {
      statement.setString(1, linkedinId);
      ResultSet resultSet = statement.executeQuery();
      User user = map(resultSet);
      return user;
    } catch (Exception e) {
      s_logger.error("Failed to select records " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve User");
    }
  }

  private static String SELECT_USER_SQL_BY_GOOGLE_ID = "SELECT * FROM user WHERE google_user_id = ?";

  /**
   * Does the same single-row lookup on another external account id column and returns null when no
   * row matches.
   */
  public User selectByGoogleUserId(String googleUserId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_USER_SQL_BY_GOOGLE_ID);) {
      statement.setString(1, googleUserId);
      ResultSet resultSet = statement.executeQuery();
      User user = map(resultSet);
      return user;
    } catch (Exception e) {
      s_logger.error("Failed to select records " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve User");
    }
  }

  private static String SELECT_USER_SQL_BY_TWITTER_USER_ID = "SELECT * FROM user WHERE twitter_user_id = ?";

  /**
   * Does the same single-row lookup on another external account id column; a null argument matches
   * no row.
   */
  public User selectByTwitterUserId(String twitterId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_USER_SQL_BY_TWITTER_USER_ID);) {
      statement.setString(1, twitterId);
      ResultSet resultSet = statement.executeQuery();
      User user = map(resultSet);
      return user;
    } catch (Exception e) {
      s_logger.error("Failed to select records " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve User");
    }
  }

  private static String SELECT_USER_SQL_BY_STRIPE_CUSTOMER_ID = "SELECT * FROM user WHERE stripe_customer_id = ?";

  /**
   * Does a single-row lookup by customer id; the wait-and-retry method below calls it twice.
   */
  public User selectByStripeCustomerId(String stripeCustomerId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_USER_SQL_BY_STRIPE_CUSTOMER_ID);) {
      statement.setString(1, stripeCustomerId);
      ResultSet resultSet = statement.executeQuery();
      User user = map(resultSet);
      return user;
    } catch (Exception e) {
      s_logger.error("Failed to select records " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve User");
    }
  }

  private static String SELECT_USER_SQL_BY_GC_STRIPE_SUBSCRIPTION_ID = "SELECT * FROM user WHERE stripe_subscription_id = ?";

  /**
   * Matches only the general subscription id column; the two other subscription id columns that
   * map reads are not searched.
   */
  public User selectByGCeasyStripeSubscriptionId(String stripeSubscriptionId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_USER_SQL_BY_GC_STRIPE_SUBSCRIPTION_ID);) {
      statement.setString(1, stripeSubscriptionId);
      ResultSet resultSet = statement.executeQuery();
      User user = map(resultSet);
      return user;
    } catch (Exception e) {
      s_logger.error("Failed to select records " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve User");
    }
  }

  private static String SELECT_USER_SQL_BY_COOKIE_ID = "SELECT * FROM user WHERE cookie_id = ?";

  /**
   * Looks up by cookie id, which insert and updateCookieId write. A user whose cookie id is NULL
   * cannot be found this way.
   */
  public User selectByCookieId(String cookieId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_USER_SQL_BY_COOKIE_ID);) {
      statement.setString(1, cookieId);
      ResultSet resultSet = statement.executeQuery();
      User user = map(resultSet);
      return user;
    } catch (Exception e) {
      s_logger.error("Failed to select records " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve User");
    }
  }

  /**
   * Queries by customer id, waits sleepTimeout seconds when nothing is found, then queries a
   * second time and returns that result, which may still be null. When the first query finds a
   * user, that result is discarded and the row is read again at once without sleeping.
   */
  public User waitAndSelectByStripeCustomerId(String stripeCustomerId, int sleepTimeout) {
    try {
      User userData = selectByStripeCustomerId(stripeCustomerId);
      if (userData == null) {
        // Seconds become milliseconds in int arithmetic: 3 gives 3000 ms and 0 retries
        // immediately. A negative value, or one such as 2147484 whose product overflows to a
        // negative int, makes Thread.sleep throw IllegalArgumentException, which the catch below
        // turns into IllegalStateException.
        Thread.sleep(sleepTimeout * 1000);
      }
      return selectByStripeCustomerId(stripeCustomerId);
    } catch (Exception e) {
      s_logger.error("Failed to select records by customer id in waitAndSelectByStripeCustomerId() method - " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve User");
    }
  }

  /**
   * The string ends at IN; select(Integer[]) appends a parenthesised list with one placeholder per
   * id.
   */
  private static String SELECT_USERS_SQL_BY_IDS = "SELECT * FROM user WHERE user_id IN ";

  public List<User> select(Integer[] userIds) {
    // Null or empty input returns a new empty list without opening a connection; otherwise the
    // builder below would render the list as an empty pair of brackets.
    if (userIds == null || userIds.length == 0) {
      return new ArrayList<User>();
    }
    // Builds one ? per id. For {4, 9, 12}, nCopies gives three "?" strings, which are joined into
    // (?, ?, ?), so the final SQL ends IN (?, ?, ?).
    String placeholders = "(" + String.join(", ", Collections.nCopies(userIds.length, "?")) + ")";
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_USERS_SQL_BY_IDS + placeholders);) {
      // Parameter indexes are 1-based, so the id at array slot i binds to position i + 1. A null
      // element fails when it is unboxed to int and ends in the catch below.
      for (int i = 0; i < userIds.length; i++) {
        statement.setInt(i + 1, userIds[i]);
      }
      ResultSet resultSet = statement.executeQuery();
      // Rows come back in database order, not in the order of userIds, and a repeated id still
      // matches its row only once.
      return mapAll(resultSet);
    } catch (Exception e) {
      s_logger.error("Failed to select records " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve Users");
    }
  }

  /**
   * Consumes exactly one row: it calls next once and, if a row is there, copies each column into a
   * new User; otherwise it returns null. This cursor advance is what lets mapAll loop by calling
   * it repeatedly. It throws whatever the ResultSet getters throw, for example when a named column
   * is not in the result.
   */
  protected static User map(ResultSet resultSet) throws Exception {
    User user = null;
    if (resultSet.next()) {
      user = new User();
      user.setEmail(resultSet.getString("email"));
      user.setEnterprise(resultSet.getString("enterprise"));
      user.setPassword(resultSet.getString("password"));
      user.setUserId(resultSet.getInt("user_id"));
      user.setPhoneNum(resultSet.getString("phone_num"));
      user.setLinkedinId(resultSet.getString("linkedin_user_id"));
      // These four id columns are read here, but insert never writes them; only the update that
      // sets the customer and subscription ids fills them in.
      user.setStripeCustomerId(resultSet.getString("stripe_customer_id"));
      user.setStripeSubscriptionId(resultSet.getString("stripe_subscription_id"));
      user.setFtStripeSubscriptionId(resultSet.getString("ft_stripe_subscription_id"));
      user.setHhStripeSubscriptionId(resultSet.getString("hh_stripe_subscription_id"));

      String userTypeString = resultSet.getString("user_type");
      // Each stored type string goes through UserType.lineantValueOf, including a NULL column read
      // as a null String, and the setter receives whatever that method returns.
      user.setUserType(UserType.lineantValueOf(userTypeString));

      String ftUserTypeString = resultSet.getString("ft_user_type");
      user.setFtUserType(UserType.lineantValueOf(ftUserTypeString));

      String hhUserType = resultSet.getString("hh_user_type");
      user.setHhUserType(UserType.lineantValueOf(hhUserType));

      user.setTwitterUserId(resultSet.getString("twitter_user_id"));
      user.setGoogleUserId(resultSet.getString("google_user_id"));
      user.setName(resultSet.getString("name"));
      user.setPictureURL(resultSet.getString("picture"));
      user.setCookieId(resultSet.getString("cookie_id"));
      // getBoolean and getInt return false and 0 for SQL NULL, so after mapping a NULL flag or org
      // id cannot be told apart from a stored false or 0.
      user.setNewsletterSubscription(resultSet.getBoolean("newsletter_subscription"));
      user.setIsVerified(resultSet.getBoolean("is_verified"));
      user.setLastVisitedOrgId(resultSet.getInt("last_visited_org_id"));
      user.setDefaultOrgId(resultSet.getInt("default_org_id"));
    }
    return user;
  }

  /**
   * Collects the remaining rows into a list in cursor order. An empty ResultSet gives an empty
   * list, never null.
   */
  public static List<User> mapAll(ResultSet resultSet) throws Exception {
    List<User> users = new ArrayList<User>();
    // First time call to just put the control to first row.
    User user = map(resultSet);
    // On an empty result nothing is added here, and the loop below never runs because user is
    // already null.
    if (user != null) {
      users.add(user);
    }
    // map() advances the cursor itself, so keep calling it until it runs out of rows
    while (user != null) {
      // The loop stops on the first null, which map returns only once next reports no more rows;
      // for example, three rows give three adds and a fourth call that returns null.
      user = map(resultSet);
      if (user != null) {
        users.add(user);
      }
    }
    return users;
  }

  private static String UPDATE_PASSWORD_SQL_BY_USERID = "UPDATE user set password = ?  WHERE user_id = ?";

  /**
   * The checks run inside the try, after a connection has been opened, so an id of 0 or an invalid
   * password is logged and rethrown with the generic couldn't-update message instead of its own
   * text. Returns the driver's executeUpdate count, which is 0 when no row has that id.
   */
  public int updatePasswordByUserId(String password, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_PASSWORD_SQL_BY_USERID);) {
      int rowsUpdated;
      if (userId <= 0) {
        throw new IllegalStateException("User Id isn't valid!");
      }
      if (!StringUtil.isValid(password)) {
        throw new IllegalStateException("Password isn't valid!");
      }
      statement.setString(1, password);
      statement.setInt(2, userId);
      rowsUpdated = statement.executeUpdate();
      return rowsUpdated;
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_PHONE_NUMBER_SQL_BY_USERID = "UPDATE user set phone_num = ?  WHERE user_id = ?";

  /**
   * Follows the same pattern as the password update: a positive id and a phone number that passes
   * StringUtil.isValid are required, and the row count is returned.
   */
  public int updatePhoneNumberByUserId(String phoneNum, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_PHONE_NUMBER_SQL_BY_USERID);) {
      int rowsUpdated;
      if (userId <= 0) {
        throw new IllegalStateException("User Id isn't valid!");
      }
      if (!StringUtil.isValid(phoneNum)) {
        throw new IllegalStateException("PhoneNumber isn't valid!");
      }
      statement.setString(1, phoneNum);
      statement.setInt(2, userId);
      rowsUpdated = statement.executeUpdate();
      return rowsUpdated;
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_NAME_SQL_BY_USERID = "UPDATE user set name = ?  WHERE user_id = ?";

  /**
   * Follows the same pattern for the name column; a failed check surfaces only as the generic
   * update failure.
   */
  public int updateNameByUserId(String name, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_NAME_SQL_BY_USERID);) {
      int rowsUpdated;
      if (userId <= 0) {
        throw new IllegalStateException("User Id isn't valid!");
      }
      if (!StringUtil.isValid(name)) {
        throw new IllegalStateException("Name isn't valid!");
      }
      statement.setString(1, name);
      statement.setInt(2, userId);
      rowsUpdated = statement.executeUpdate();
      return rowsUpdated;
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_ENTERPRISE_SQL_BY_USERID = "UPDATE user set enterprise = ?  WHERE user_id = ?";

  /**
   * Unlike the name and phone updates, enterprise is not checked, so null or any string is written
   * as given; only the id must be positive.
   */
  public int updateEnterpriseByUserId(String enterprise, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_ENTERPRISE_SQL_BY_USERID);) {
      int rowsUpdated;
      if (userId <= 0) {
        throw new IllegalStateException("User Id isn't valid!");
      }
      statement.setString(1, enterprise);
      statement.setInt(2, userId);
      rowsUpdated = statement.executeUpdate();
      return rowsUpdated;
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_NAME_ENTERPRISE_SQL_BY_USERID = "UPDATE user set name = ?, enterprise = ?  WHERE user_id = ?";
  /**
   * Both text fields must pass StringUtil.isValid and are written by one UPDATE, with parameters
   * bound in the order name, enterprise, user id.
   */
  public int updateNameAndEnterpriseByUserId(String name, String enterprise, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_NAME_ENTERPRISE_SQL_BY_USERID);) {
      int rowsUpdated;
      if (userId <= 0) {
        throw new IllegalStateException("User Id isn't valid!");
      }
      if (!StringUtil.isValid(name)) {
        throw new IllegalStateException("Name isn't valid!");
      }
      if (!StringUtil.isValid(enterprise)) {
        throw new IllegalStateException("Enterprise isn't valid!");
      }
      statement.setString(1, name);
      statement.setString(2, enterprise);
      statement.setInt(3, userId);
      rowsUpdated = statement.executeUpdate();
      return rowsUpdated;
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_NEWSLETTER_SUBSCRIPTION_SQL_BY_EMAILID = "UPDATE user set newsletter_subscription = ?  WHERE email = ?";

  /**
   * Matches by email rather than id, so every row with that exact email gets the flag, and the
   * returned count tells how many rows that was; 0 means no row has that email.
   */
  public int updateNewsletterSubscrptionByEmailId(boolean newsletterSubscription, String emailId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_NEWSLETTER_SUBSCRIPTION_SQL_BY_EMAILID);) {
      int rowsUpdated;
      if (!StringUtil.isValid(emailId)) {
        throw new IllegalStateException("Emailid isn't valid!");
      }
      statement.setBoolean(1, newsletterSubscription);
      statement.setString(2, emailId);
      rowsUpdated = statement.executeUpdate();
      return rowsUpdated;
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_IS_VERIFIED_SQL_BY_USERID = "UPDATE user set is_verified = ?  WHERE user_id = ?";

  /**
   * Only the user id is checked; the boolean needs no validation.
   */
  public int updateIsVerifiedByUserId(boolean isVerified, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_IS_VERIFIED_SQL_BY_USERID);) {
      int rowsUpdated;
      if (userId <= 0) {
        throw new IllegalStateException("User Id isn't valid!");
      }
      statement.setBoolean(1, isVerified);
      statement.setInt(2, userId);
      rowsUpdated = statement.executeUpdate();
      return rowsUpdated;
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_LAST_VISITED_ORG_SQL_BY_USERID = "UPDATE user set last_visited_org_id = ?  WHERE user_id = ?";

  /**
   * Accepts any int as the org id, including 0 or a negative value; only the user id must be
   * positive.
   */
  public int updateLastVisitedOrgByUserId(int lastVisitedOrgId, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_LAST_VISITED_ORG_SQL_BY_USERID);) {
      int rowsUpdated;
      if (userId <= 0) {
        throw new IllegalStateException("User Id isn't valid!");
      }
      statement.setInt(1, lastVisitedOrgId);
      statement.setInt(2, userId);
      rowsUpdated = statement.executeUpdate();
      return rowsUpdated;
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_IS_VERIFY_LAST_VISITED_ORG_SQL_BY_USERID = "UPDATE user set is_verified = ?, last_visited_org_id = ?  WHERE user_id = ?";

  /**
   * Writes the flag and the org id in a single UPDATE; the SQL order is flag, org id, user id,
   * which matches the binds below.
   */
  public int updateIsVerifiedAndLastVisitedOrgByUserId(boolean isVerified, int lastVisitedOrgId, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_IS_VERIFY_LAST_VISITED_ORG_SQL_BY_USERID);) {
      int rowsUpdated;
      if (userId <= 0) {
        throw new IllegalStateException("User Id isn't valid!");
      }
      statement.setBoolean(1, isVerified);
      statement.setInt(2, lastVisitedOrgId);
      statement.setInt(3, userId);
      rowsUpdated = statement.executeUpdate();
      return rowsUpdated;
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_DEFAULT_ORG_SQL_BY_USERID = "UPDATE user set default_org_id = ?  WHERE user_id = ?";

  /**
   * Accepts any int as the default org id; only the user id must be positive, and the row count is
   * returned.
   */
  public int updateDefaultOrgByUserId(int defaultOrgId, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_DEFAULT_ORG_SQL_BY_USERID);) {
      int rowsUpdated;
      if (userId <= 0) {
        throw new IllegalStateException("User Id isn't valid!");
      }
      statement.setInt(1, defaultOrgId);
      statement.setInt(2, userId);
      rowsUpdated = statement.executeUpdate();
      return rowsUpdated;
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_USER_SQL_BY_USER_ID = "UPDATE user set linkedin_user_id = ?, enterprise = ?, user_type = ?, ft_user_type = ?, hh_user_type = ?, twitter_user_id = ?, google_user_id = ?  WHERE user_id = ?";

  /**
   * Overwrites all seven columns at once, so a null argument for an id, the enterprise or a type
   * clears that column; callers must pass the current values of fields they mean to keep. The
   * number of rows updated is not reported.
   */
  public void updateByUserId(String linkedInId, String enterprise, UserType userType, UserType ftUserType, UserType hhUserType, String twitterUserId, String googleUserId, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_USER_SQL_BY_USER_ID);) {
      // This all-null type check sits inside the try, so when it fires its message is replaced by
      // the generic update failure.
      if (userType == null && ftUserType == null && hhUserType == null) {
        throw new IllegalStateException("User Type isn't valid!");
      }
      statement.setString(1, linkedInId);
      statement.setString(2, enterprise);
      // Each type is stored as its toString text, or as NULL when absent, the same form insert
      // writes.
      statement.setString(3, userType != null ? userType.toString() : null);
      statement.setString(4, ftUserType != null ? ftUserType.toString() : null);
      statement.setString(5, hhUserType != null ? hhUserType.toString() : null);
      statement.setString(6, twitterUserId);
      statement.setString(7, googleUserId);
      statement.setInt(8, userId);
      statement.executeUpdate();
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_USER_SQL_BY_LINKEDIN_ID = "UPDATE user set email= ?, enterprise=? WHERE linkedin_user_id = ?";

  /**
   * Keyed by an external account id rather than user_id, so it rewrites email and enterprise on
   * every row carrying that id; a null linkedinId matches no row. No value is checked before
   * binding.
   */
  public void updateUserByLinkedinId(String emailId, String enterprise, String linkedinId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_USER_SQL_BY_LINKEDIN_ID);) {
      statement.setString(1, emailId);
      statement.setString(2, enterprise);
      statement.setString(3, linkedinId);
      statement.executeUpdate();
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_USER_EMAIL_BY_USER_ID = "UPDATE user set email= ? WHERE user_id = ?";

  /**
   * Has no validation: a null email or a userId of 0 goes to the database as given, and the row
   * count is not returned.
   */
  public void updateUserEmailByUserId(String emailId, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_USER_EMAIL_BY_USER_ID);) {
      statement.setString(1, emailId);
      statement.setInt(2, userId);
      statement.executeUpdate();
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_YC_MY_PROFILE = "UPDATE user set name = ?, email = ?, password = ? WHERE user_id = ?";

  /**
   * Sets name, email and password together without checking any of them and returns the updated
   * row count; the overload below also writes default_org_id.
   */
  public int updateYCMyProfile(String name, String email, String password, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_YC_MY_PROFILE);) {
      statement.setString(1, name);
      statement.setString(2, email);
      statement.setString(3, password);
      statement.setInt(4, userId);
      return statement.executeUpdate();
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_YC_MY_PROFILE_DETAILS = "UPDATE user set name = ?, email = ?, password = ?, default_org_id = ? WHERE user_id = ?";
  
  /**
   * Works like the four-argument version and also writes default_org_id, bound at position 4
   * before the user id at position 5.
   */
  public int updateYCMyProfile(String name, String email, String password, int defaultOrgId, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_YC_MY_PROFILE_DETAILS);) {
      int rowsUpdated;
      statement.setString(1, name);
      statement.setString(2, email);
      statement.setString(3, password);
      statement.setInt(4, defaultOrgId);
      statement.setInt(5, userId);
      rowsUpdated = statement.executeUpdate();
      return rowsUpdated;
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_STRIPE_DATA = "UPDATE user set stripe_customer_id = ?, stripe_subscription_id = ?, ft_stripe_subscription_id = ?, hh_stripe_subscription_id = ?, user_type = ?, ft_user_type = ?, hh_user_type = ? WHERE user_id = ?";

  /**
   * Writes the four customer and subscription ids and the three types for the row whose user_id
   * equals id. Every listed column is overwritten, so a null id clears what was there. At least
   * one type must be non-null, and that check runs inside the try.
   */
  public void updateStripeData(String stripeCustomerId, String stripeSubscriptionId, String ftStripeSubscriptionId, String hhStripeSubscriptionId, UserType userType, UserType ftUserType, UserType hhUserType, int id) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_STRIPE_DATA);) {
      if (userType == null && ftUserType == null && hhUserType == null) {
        throw new IllegalStateException("User Type isn't valid!");
      }
      statement.setString(1, stripeCustomerId);
      statement.setString(2, stripeSubscriptionId);
      statement.setString(3, ftStripeSubscriptionId);
      statement.setString(4, hhStripeSubscriptionId);
      statement.setString(5, userType != null ? userType.toString() : null);
      statement.setString(6, ftUserType != null ? ftUserType.toString() : null);
      statement.setString(7, hhUserType != null ? hhUserType.toString() : null);
      statement.setInt(8, id);
      statement.executeUpdate();
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_USER_TYPE_BY_USER_ID = "UPDATE user set user_type = ?, ft_user_type = ?, hh_user_type = ? WHERE user_id = ?";

  /**
   * Replaces all three type columns together; a single null type clears its column, but three
   * nulls are refused.
   */
  public void updateUserTypeByUserId(UserType userType, UserType ftUserType, UserType hhUserType, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_USER_TYPE_BY_USER_ID);) {
      if (userType == null && ftUserType == null && hhUserType == null) {
        throw new IllegalStateException("User Type isn't valid!");
      }
      statement.setString(1, userType != null ? userType.toString() : null);
      statement.setString(2, ftUserType != null ? ftUserType.toString() : null);
      statement.setString(3, hhUserType != null ? hhUserType.toString() : null);
      statement.setInt(4, userId);
      statement.executeUpdate();
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }
  
  private static String UPDATE_USER_DATA = "UPDATE user set email = ?, password = ?, phone_num = ?, linkedin_user_id = ?, enterprise = ?, twitter_user_id = ? WHERE user_id = ?";
  
  /**
   * Overwrites six columns with no checks and does not report the row count; it leaves the name,
   * the three types, the flags and the org ids untouched.
   */
  public void updateUser(String email, String password, String phoneNumber, String userLinkedinId, String enterpriseData, String twitterUserId, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_USER_DATA);) {
      statement.setString(1, email);
      statement.setString(2, password);
      statement.setString(3, phoneNumber);
      statement.setString(4, userLinkedinId);
      statement.setString(5, enterpriseData);
      statement.setString(6, twitterUserId);
      statement.setInt(7, userId);
      statement.executeUpdate();
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }
  
  private static String UPDATE_PERSONNEL_DETAILS = "UPDATE user set name = ?, email = ?, password = ?, phone_num = ?, enterprise = ? WHERE user_id = ?";
  
  /**
   * Updates name, email, password, phone and enterprise by user id with no checks and returns the
   * row count; positions run 1 to 6 in the order of the SQL.
   */
  public int updatePersonnelDetails(String name, String email, String password, String phoneNumber, String enterpriseData, int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_PERSONNEL_DETAILS);) {
      int rowsUpdated;
      statement.setString(1, name);
      statement.setString(2, email);
      statement.setString(3, password);
      statement.setString(4, phoneNumber);
      statement.setString(5, enterpriseData);
      statement.setString(5, enterpriseData);
      statement.setInt(6, userId);
      rowsUpdated = statement.executeUpdate();
      return rowsUpdated;
    } catch (Exception e) {
      s_logger.error("Failed to update User record " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update User");
    }
  }

  private static String UPDATE_USER_COOKIE_ID_SQL = "UPDATE user set cookie_id = ? WHERE user_id = ?";
  
  /**
   * Takes userId first but binds cookieId to position 1 and userId to position 2, following the
   * SQL's SET-then-WHERE order. A null cookieId sets the column to NULL, after which
   * selectByCookieId can no longer find the user by it.
   */
  public void updateCookieId(int userId, String cookieId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(UPDATE_USER_COOKIE_ID_SQL);) {
      statement.setString(1,  cookieId);
      statement.setInt(2, userId);
      statement.executeUpdate();
    } catch (Exception e) {
      s_logger.error("Failed to update user cookie id" + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't update cookie id");
    }
    
  }
  
  private static String DELETE_ALL_USER_SQL = "DELETE FROM user";

  /**
   * Removes every row of the user table. DBDeleteUtil.canDelete runs first and outside the try, so
   * anything it throws reaches the caller unchanged before any connection is opened.
   */
  public void delete() {
    DBDeleteUtil.canDelete();
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(DELETE_ALL_USER_SQL);) {
      statement.execute();
    } catch (Exception e) {
      s_logger.error("Failed to delete records: " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, failed to delete user");
    }
  }

  private static String DELETE_ALL_BY_EMAIL_ID_SQL = "DELETE FROM user where email = ?";

  /**
   * Deletes all rows whose email equals the argument, without checking it; a null email matches
   * nothing, and no row count is returned.
   */
  public void deleteByUserEmail(String emailId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(DELETE_ALL_BY_EMAIL_ID_SQL);) {
      statement.setString(1, emailId);
      statement.execute();
    } catch (Exception e) {
      s_logger.error("Failed to delete records: " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, failed to delete user");
    }
  }
  
  private static String SELECT_ALL_USER_BY_EMAIL = "SELECT email FROM user WHERE email like ?";
  /**
   * Returns the email column of every row whose email starts with userName, using LIKE with a
   * trailing %; for example, "ann" becomes "ann%". A % or _ inside userName also acts as a
   * wildcard, a null userName is concatenated as the text "null%", and no match gives an empty
   * list.
   */
  public List<String> selectAllEmailByUsername(String userName) {
    // The list is created before the try and returned from inside it; on failure the partly filled
    // list is dropped and an exception is thrown instead.
    List<String> emails = new ArrayList<String>();
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_ALL_USER_BY_EMAIL);) {
      statement.setString(1, userName + "%");
      ResultSet resultSet = statement.executeQuery();
      while (resultSet.next()) {
        // Column 1 is the only column the query selects.
        emails.add(resultSet.getString(1));
      }
      return emails;
    } catch (Exception e) {
      s_logger.error("Failed to select emails " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve User emails");
    }
  }
}
