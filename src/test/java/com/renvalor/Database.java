/*
 * reset recreates the tables and so must run before a test's inserts. insert binds its values in
 * order as parameters 1, 2 and so on, and returns the first generated key.
 */
package com.renvalor;

import com.renvalor.framework.connector.JDBCConnector;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

// Loads src/main/resources/schema.sql into the tests' MariaDB, dropping what an earlier run left
public class Database {

	public static void reset() throws Exception {
		// When the basedir property is unset, ../.. is used, taken relative to the working
		// directory.
		String schema = Files.readString(Paths.get(System.getProperty("basedir", "../.."), "src/main/resources/schema.sql"));
		try (Connection cxn = JDBCConnector.getConnection(); Statement statement = cxn.createStatement()) {
			statement.execute("DROP TABLE IF EXISTS user, org, api_access, ycc_threshold");
			// Whole-line "--" comments are stripped and the rest is split on ';', so schema.sql
			// may use ';' only to end statements.
			for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
				if (!sql.isBlank()) {
					statement.execute(sql);
				}
			}
		}
	}

	// Runs an insert and answers its generated key
	public static int insert(String sql, Object... values) throws Exception {
		try (Connection cxn = JDBCConnector.getConnection();
				PreparedStatement statement = cxn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			// Returns 0 when the insert produced no generated key, e.g. for a table without an
			// auto-increment column.
			return keys.next() ? keys.getInt(1) : 0;
		}
	}
}
