/*
 * Reads org rows from the database through JDBCConnector, either by org id or by API key through a
 * join of api_access, user and org. Both queries share map, which builds an Org from the first row
 * with only its id and name, and both return null when nothing matches. Any failure is logged and
 * rethrown as an IllegalStateException.
 */
package com.renvalor.dao;

import com.renvalor.entity.Org;
import com.renvalor.framework.connector.JDBCConnector;
import com.renvalor.util.ExceptionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserOrgDAO {

  public static final Logger s_logger = LogManager.getLogger(UserOrgDAO.class);

  // The org of the user who holds the API key: the last visited one, else the default one
  private static String SELECT_JOINED_DATA_BY_API_KEY_SQL = "SELECT o.* FROM api_access a JOIN user u ON u.user_id = a.user_id "
      + "JOIN org o ON o.org_id = IF(u.last_visited_org_id > 0, u.last_visited_org_id, u.default_org_id) WHERE a.api_key = ?";

  /**
   * For example, a user whose last_visited_org_id is 0 gets the org of default_org_id, and an
   * unknown key yields null.
   */
  public Org selectJoinedDataByAPIKey(String apiKey) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_JOINED_DATA_BY_API_KEY_SQL);) {
      statement.setString(1, apiKey);
      return map(statement.executeQuery());
    } catch (Exception e) {
      s_logger.error("Failed to select org by api key " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve Org");
    }
  }

  private static String SELECT_ORG_SQL = "SELECT * FROM org WHERE org_id = ?";

  /**
   * A missing org id yields null rather than an exception, which lets SignupServlet fall back to
   * another org.
   */
  public Org select(int orgId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_ORG_SQL);) {
      statement.setInt(1, orgId);
      return map(statement.executeQuery());
    } catch (Exception e) {
      s_logger.error("Failed to select org " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve Org");
    }
  }

  /**
   * bucketName is never read here, so a mapped Org returns null from getBucketName.
   */
  private static Org map(ResultSet resultSet) throws Exception {
    // Callers move the cursor only through this next(), so it reads the first row and ignores any
    // others.
    if (!resultSet.next()) {
      return null;
    }
    Org org = new Org();
    org.setOrgId(resultSet.getInt("org_id"));
    org.setOrgName(resultSet.getString("org_name"));
    return org;
  }
}
