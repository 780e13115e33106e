/*
 * Opens a new DriverManager connection on each call from the url, user and password in the
 * connector properties, and the caller must close it. Missing settings raise an
 * IllegalStateException rather than a SQLException.
 */
package com.renvalor.framework.connector;

import com.renvalor.util.FileUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/*
 * A connection to MariaDB from connector.xml (url, user, password).
 */
public class JDBCConnector
{
	public static Connection getConnection() throws SQLException
	{
		Properties properties = FileUtil.loadConnectorProperties();
		if (properties == null)
			throw new IllegalStateException("No connector settings are present");
		return DriverManager.getConnection(properties.getProperty("url"), properties.getProperty("user"), properties.getProperty("password"));
	}
}
