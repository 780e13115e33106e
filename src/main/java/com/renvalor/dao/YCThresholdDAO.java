/*
 * Reads and writes rows of the ycc_threshold table, which holds threshold values for GC pause
 * time, GC throughput, CPU, memory and disk usage, plus a genric_error flag, keyed by organization
 * id and application name. Each public method opens its own connection from JDBCConnector, runs
 * one prepared statement, and closes both through try-with-resources, so calls share no connection
 * state. Query methods turn rows into YCThreshold objects through the static mappers mapAll and
 * map. Most failures are logged and rethrown as IllegalStateException, but
 * selectGenericErrorByOrgId logs and returns false instead.
 */
package com.renvalor.dao;

import com.renvalor.entity.YCThreshold;
import com.renvalor.framework.connector.JDBCConnector;
import com.renvalor.util.DBDeleteUtil;
import com.renvalor.util.ExceptionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance fields, so every method depends only on its arguments and the database.
 */
public class YCThresholdDAO {
    public static final Logger s_logger = LogManager.getLogger(YCThresholdDAO.class);

    /**
     * last_updated is filled by the database's now(), so callers never supply it; the eight
     * placeholders match setter indexes 1 to 8 in insert.
     */
    private static String INSERT_THRESHOLD_DATA_SQL = "INSERT INTO ycc_threshold (org_id, app_name, gc_pause_time, gc_throughput, cpu_percentage, memory_percentage, disk_percentage, genric_error, last_updated) VALUES (?, ?, ?, ?, ?, ?, ?, ?, now())";

    public void insert(int i_orgId
            , String i_appName
            , float i_gcPauseTime
            , float i_gcThroughput
            , float i_cpuPercentage
            , float i_memoryPercentage
            , float i_diskPercentage
            , boolean i_genericError) {
        // All checks run before a connection is opened, so rejected input never reaches the
        // database; an org id of 0 is rejected along with negatives.
        if(i_orgId <= 0){
            throw new IllegalStateException("Org Id can not be less than 0");
        }
        // Every metric must be strictly positive, and app name and the generic error flag are not
        // checked at all.
        if(i_gcPauseTime <= 0){
            throw new IllegalStateException("GC Pause Time isn't valid!");

        }if(i_gcThroughput <= 0 || i_gcThroughput > 100){
            // Throughput is the only value with an upper bound and must lie in (0, 100]: 100
            // passes, while 0 and 100.1 both fail; CPU, memory and disk have no upper bound here.
            throw new IllegalStateException("GC Throughput isn't valid!");

        }if(i_cpuPercentage <= 0){
            throw new IllegalStateException("CPU percentage isn't valid!");

        }if(i_memoryPercentage <= 0){
            throw new IllegalStateException("Memory percentage isn't valid!");

        }if(i_diskPercentage <= 0){
            throw new IllegalStateException("Disk percentage isn't valid!");

        }
        // The nested try-with-resources closes the statement before the connection, even when
        // execute throws.
        try (Connection connection = JDBCConnector.getConnection()) {
            try (PreparedStatement statement =
                         connection.prepareStatement(INSERT_THRESHOLD_DATA_SQL)) {
                statement.setInt(1, i_orgId);
                statement.setString(2, i_appName);
                statement.setFloat(3, i_gcPauseTime);
                statement.setFloat(4, i_gcThroughput);
                statement.setFloat(5, i_cpuPercentage);
                statement.setFloat(6, i_memoryPercentage);
                statement.setFloat(7, i_diskPercentage);
                statement.setBoolean(8, i_genericError);

                statement.execute();
            }
        } catch (Exception ex) {
            // Only org id, pause time and throughput are logged, and the new exception carries no
            // cause, so the original error details survive only in this log line.
            s_logger.error("Failed to insert threshold data. : " + i_orgId + ", "
                    + i_gcPauseTime + ", " + i_gcThroughput + ", because of: " + ExceptionUtil.getDetails(ex));
            throw new IllegalStateException("Sorry, couldn't insert the threshold data");
        }
    }

    private static String SELECT_THRESHOLD_SQL = "SELECT * from ycc_threshold WHERE org_id = ? AND app_name = ?";
    /**
     * Matches on both org id and app name; because "app_name = ?" with a null argument matches no
     * row in SQL, a null app name returns null rather than the org-wide row.
     */
    public YCThreshold selectByOrgId(int i_orgId, String i_appName) {
        try (Connection connection = JDBCConnector.getConnection()) {
            try (PreparedStatement statement =
                         connection.prepareStatement(SELECT_THRESHOLD_SQL)) {
                statement.setInt(1, i_orgId);
                statement.setString(2, i_appName);
                ResultSet resultSet = statement.executeQuery();
                // Yields null when no row matches, so callers must check for it.
                return map(resultSet);
            }
        } catch (Exception ex) {
            s_logger.error("Failed to select records " + ExceptionUtil.getDetails(ex));
            throw new IllegalStateException("Sorry, couldn't retrieve threshold data.");
        }
    }

    private static String SELECT_GENERIC_ERROR_SQL = "SELECT genric_error from ycc_threshold WHERE org_id = ? AND app_name IS NULL";
    /**
     * Reads the org-wide row, the one whose app_name is NULL, rather than any per-application row.
     */
    public Boolean selectGenericErrorByOrgId(int i_orgId) {
        try (Connection connection = JDBCConnector.getConnection()) {
            try (PreparedStatement statement =
                         connection.prepareStatement(SELECT_GENERIC_ERROR_SQL)) {
                statement.setInt(1, i_orgId);
                ResultSet resultSet = statement.executeQuery();
                // If next() is false the column is never read and the result is false; a SQL NULL
                // in genric_error also reads as false, and only the first matching row counts.
                Boolean genericError = resultSet.next() && resultSet.getBoolean("genric_error");
                return genericError;
            }
        } catch (Exception ex) {
            s_logger.error("Failed to select records " + ExceptionUtil.getDetails(ex));
            // Errors are swallowed here, so callers cannot tell a failed query from a missing row
            // or a stored false.
            return false;
        }
    }

    private static String SELECT_ALL_THRESHOLD_SQL = "SELECT * from ycc_threshold WHERE org_id = ?";
    /**
     * Returns every row for the org, including the org-wide row with a null app name, and an empty
     * list when there are none.
     */
    public List<YCThreshold> select(int i_orgId) {
        try (Connection connection = JDBCConnector.getConnection()) {
            try (PreparedStatement statement =
                         connection.prepareStatement(SELECT_ALL_THRESHOLD_SQL)) {
                statement.setInt(1, i_orgId);
                ResultSet resultSet = statement.executeQuery();
                return mapAll(resultSet);
            }
        } catch (Exception ex) {
            s_logger.error("Failed to select all threshold records " + ExceptionUtil.getDetails(ex));
            throw new IllegalStateException("Sorry, couldn't retrieve all threshold data.");
        }
    }

    /**
     * Creates one object per row and drains the cursor; an empty result gives an empty list, never
     * null.
     */
    public static List<YCThreshold> mapAll(ResultSet i_resultSet) throws SQLException {
        List<YCThreshold> results = new ArrayList<>();
        while (i_resultSet.next()){
            YCThreshold yct = new YCThreshold();
            yct.setOrgId(i_resultSet.getInt("org_id"));
            yct.setAppName(i_resultSet.getString("app_name"));
            yct.setGcPauseTimeLimit(i_resultSet.getFloat("gc_pause_time"));
            yct.setGcThroughputLimit(i_resultSet.getFloat("gc_throughput"));
            yct.setCpuPercentageLimit(i_resultSet.getFloat("cpu_percentage"));
            yct.setMemoryPercentageLimit(i_resultSet.getFloat("memory_percentage"));
            yct.setDiskPercentageLimit(i_resultSet.getFloat("disk_percentage"));
            yct.setGenericError(i_resultSet.getBoolean("genric_error"));

            results.add(yct);
        }
        return results;
    }

    /**
     * Reuses a single object for every row, so with several rows each overwrites the last and the
     * final row's values are returned; for example, two rows with pause times 200 and 500 yield
     * 500.
     */
    public static YCThreshold map(ResultSet i_resultSet) throws SQLException {
        YCThreshold results = new YCThreshold();
        boolean isDataPresent = false;
        while (i_resultSet.next()){
            isDataPresent = true;
            results.setOrgId(i_resultSet.getInt("org_id"));
            results.setAppName(i_resultSet.getString("app_name"));
            results.setGcPauseTimeLimit(i_resultSet.getFloat("gc_pause_time"));
            results.setGcThroughputLimit(i_resultSet.getFloat("gc_throughput"));
            results.setCpuPercentageLimit(i_resultSet.getFloat("cpu_percentage"));
            results.setMemoryPercentageLimit(i_resultSet.getFloat("memory_percentage"));
            results.setDiskPercentageLimit(i_resultSet.getFloat("disk_percentage"));
            results.setGenericError(i_resultSet.getBoolean("genric_error"));

        }
        // isDataPresent separates "no rows" from a row whose values happen to be zero or false.
        return isDataPresent ? results : null;
    }

    private static String UPDATE_THRESHOLD_DATA_SQL = "UPDATE ycc_threshold set gc_pause_time = ?, gc_throughput = ?, cpu_percentage = ?, memory_percentage = ?, disk_percentage = ? WHERE org_id = ?";

    /**
     * The org id comes last to match placeholder 6; the WHERE clause ignores app name, so every
     * row of the org receives the same values, which are not range-checked here and leave
     * last_updated and genric_error untouched.
     */
    public void updateByOrgId(float i_gcPauseTimeLimit
            , float i_gcThroughputLimit
            , float i_cpuPercentageLimit
            , float i_memoryPercentageLimit
            , float i_diskPercentageLimit
            , int i_org_id) {
        try (Connection connection = JDBCConnector.getConnection()) {

            try (PreparedStatement statement =
                         connection.prepareStatement(UPDATE_THRESHOLD_DATA_SQL)) {
                statement.setFloat(1, i_gcPauseTimeLimit);
                statement.setFloat(2, i_gcThroughputLimit);
                statement.setFloat(3, i_cpuPercentageLimit);
                statement.setFloat(4, i_memoryPercentageLimit);
                statement.setFloat(5, i_diskPercentageLimit);
                statement.setInt(6, i_org_id);

                // The affected-row count is ignored, so updating an org with no rows completes
                // without error.
                statement.executeUpdate();
            }
        }
        catch (Exception ex)
        {
            // Unlike insert and the selects, this log line omits the exception details.
            s_logger.error("Failed to update threshold data");
            throw new IllegalStateException("Sorry, couldn't update the threshold data");
        }
    }

    private static String DELETE_THRESHOLD_DATA_SQL = "DELETE FROM ycc_threshold";
    /**
     * Removes every row in the table, regardless of org.
     */
    public void delete() {
        // Called outside the try, so anything it throws propagates unchanged, is not logged here,
        // and no connection is opened.
        DBDeleteUtil.canDelete();
        try (Connection connection = JDBCConnector.getConnection()) {

            try (PreparedStatement statement =
                         connection.prepareStatement(DELETE_THRESHOLD_DATA_SQL)) {
                statement.execute();
            }
        }
        catch (Exception ex)
        {
            s_logger.error("Failed to delete threshold data");
            throw new IllegalStateException("Sorry, couldn't delete the threshold data");
        }
    }

    private static String DELETE_THRESHOLD_DATA_BY_ORG_ID_SQL = "DELETE FROM ycc_threshold WHERE org_id = ?";
    /**
     * Removes the org's rows for all application names, including the org-wide row, and does not
     * call the DBDeleteUtil check that delete uses.
     */
    public void deleteByOrgId(int i_orgId) {
        try (Connection connection = JDBCConnector.getConnection()) {

            try (PreparedStatement statement =
                         connection.prepareStatement(DELETE_THRESHOLD_DATA_BY_ORG_ID_SQL)) {
                statement.setInt(1, i_orgId);

                statement.execute();
            }
        }
        catch (Exception ex)
        {
            s_logger.error("Failed to delete threshold data by org id");
            throw new IllegalStateException("Sorry, couldn't delete the threshold data by org id");
        }
    }
}
