/*
 * Looks up a user's row in the api_access table and returns its user id and API key, or null when
 * the user has no row.
 */
package com.renvalor.common.dao;

import com.renvalor.common.entity.APIAccessData;
import com.renvalor.framework.connector.JDBCConnector;
import com.renvalor.util.ExceptionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIAccessDAO {

  public static final Logger s_logger = LogManager.getLogger(APIAccessDAO.class);

  private static String SELECT_API_ACCESS_BY_USER_ID_SQL = "SELECT * FROM api_access WHERE user_id = ?";

  public APIAccessData selectAPIAccessByUserId(int userId) {
    try (Connection cxn = JDBCConnector.getConnection();
        PreparedStatement statement = cxn.prepareStatement(SELECT_API_ACCESS_BY_USER_ID_SQL);) {
      statement.setInt(1, userId);
      ResultSet resultSet = statement.executeQuery();
      // Only the first matching row is read, and any further rows for the same user are ignored.
      if (!resultSet.next()) {
        return null;
      }
      APIAccessData apiAccessData = new APIAccessData();
      apiAccessData.setUserId(resultSet.getInt("user_id"));
      apiAccessData.setApiKey(resultSet.getString("api_key"));
      return apiAccessData;
    } catch (Exception e) {
      s_logger.error("Failed to select api access " + ExceptionUtil.getDetails(e));
      throw new IllegalStateException("Sorry, couldn't retrieve API access");
    }
  }
}
