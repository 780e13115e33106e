/*
 * Supplies the monitoring integration settings from monitoring-tools.json, falling back to fixed
 * defaults whenever something is missing or fails. The config is loaded during class
 * initialization: local storage first, then remote storage when that is configured. The JSON is
 * parsed with Gson, and a missing agent port or protocol is filled with 8085 and https.
 * getMonitoringConfigData returns the cached object and reloads it only after reset() has cleared
 * the cache. The per-field getters turn a null config or null field into a default (an empty
 * string for keys, tokens and URLs), so they never return null.
 */
package com.renvalor.util;

import com.google.gson.Gson;
import com.renvalor.entity.monitoringtool.MonitoringToolsConfigData;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MonitoringToolsLoader {
    private static final Logger s_logger = LogManager.getLogger(MonitoringToolsLoader.class);
    public static final String HTTPS = "https";
    public static final String YC_AGENT_PORT = "8085";
    public static final String MONITORING_INTEG_CONFIG = "monitoring-tools.json";
    /**
     * Loaded when the class initializes. s_logger is declared earlier, so it already exists when
     * loadMonitoringToolsConfig logs a failure during this initialization.
     */
    private static MonitoringToolsConfigData monitoringToolsConfig = loadMonitoringToolsConfig();


    public static MonitoringToolsConfigData getMonitoringConfigData() {
        try {
            // The cache is null only after reset(), because loadMonitoringToolsConfig returns a
            // defaults object rather than null on every path.
            if(monitoringToolsConfig == null){
                s_logger.info("Loading fresh monitoring-tools.json");
                monitoringToolsConfig = loadMonitoringToolsConfig();
            }
            return monitoringToolsConfig;
        } catch (Exception e){
            s_logger.error("Failed to read " + MONITORING_INTEG_CONFIG + " config file - " + ExceptionUtil.getDetails(e));
            // Same fallback as the loader's own: port 8085 and protocol https, with the remaining
            // five constructor arguments null.
            return new MonitoringToolsConfigData(YC_AGENT_PORT, HTTPS, null, null, null, null, null);
        }
    }

    private static MonitoringToolsConfigData loadMonitoringToolsConfig() {
        try {
            // load the config file from local storage
            String localJsonStr = MonitoringToolsLoader.loadFromLocalStorage();
            // A local copy that StringUtil.isValid accepts wins. Remote storage is consulted only
            // when the local read gives nothing usable.
            if(StringUtil.isValid(localJsonStr)) {
                return MonitoringToolsLoader.getConfigObject(localJsonStr);
            }

            // fall back to the config file in remote storage
            String remoteJsonStr = MonitoringToolsLoader.loadFromRemoteStorage();
            if(StringUtil.isValid(remoteJsonStr)) {
                return MonitoringToolsLoader.getConfigObject(remoteJsonStr);
            }
        } catch (Exception e){
            s_logger.error("Failed to read " + MONITORING_INTEG_CONFIG + " config file from local/remote - " + ExceptionUtil.getDetails(e));
        }
        // Reached when neither source yields valid text, or when a step throws before a parsed
        // object is returned.
        return new MonitoringToolsConfigData(YC_AGENT_PORT, HTTPS, null, null, null, null, null);
    }

    private static MonitoringToolsConfigData getConfigObject(String monitoringToolsJsonStr) {
        try{
            // Fields absent from the JSON stay null in the parsed object, and the next two lines
            // replace a null port or protocol with the defaults. If Gson yields null, the first
            // setter call throws and the catch returns the defaults object.
            MonitoringToolsConfigData monitoringConfig = new Gson().fromJson(monitoringToolsJsonStr, MonitoringToolsConfigData.class);
            monitoringConfig.setYcAgentPort(getAgentPort(monitoringConfig));
            monitoringConfig.setYcAgentProtocol(getActionAPIProtocol(monitoringConfig));
            return monitoringConfig;
        } catch (Exception e){
            s_logger.error("Failed to read the yc agent port from the json - " + ExceptionUtil.getDetails(e));
            return new MonitoringToolsConfigData(YC_AGENT_PORT, HTTPS, null, null, null, null, null);
        }
    }

    /**
     * For example, a config whose JSON omits the port yields "8085"; an explicit port string is
     * returned unchanged.
     */
    public static String getAgentPort(MonitoringToolsConfigData monitoringConfigData) {
        try{
            if(monitoringConfigData == null || monitoringConfigData.getYcAgentPort() == null) {
                return YC_AGENT_PORT;
            }
            return monitoringConfigData.getYcAgentPort();
        } catch (Exception e){
            s_logger.error("Failed to get the yc agent port from " + MONITORING_INTEG_CONFIG + " - " + ExceptionUtil.getDetails(e));
            return YC_AGENT_PORT;
        }
    }

    public static String getActionAPIProtocol(MonitoringToolsConfigData monitoringConfigData) {
        try{
            if(monitoringConfigData == null || monitoringConfigData.getYcAgentProtocol() == null) {
                return HTTPS;
            }
            return monitoringConfigData.getYcAgentProtocol();
        } catch (Exception e){
            s_logger.error("Failed to get the protocol for action api from " + MONITORING_INTEG_CONFIG + " - " + ExceptionUtil.getDetails(e));
            return HTTPS;
        }
    }

    /**
     * This getter and the four below share one rule: they return an empty string when the config
     * or the field is null and also when reading it throws, so callers can test for emptiness
     * instead of null.
     */
    public static String getNewRelicAPIKey(MonitoringToolsConfigData monitoringConfigData) {
        try{
            if(monitoringConfigData == null || monitoringConfigData.getNewRelicApiKey() == null) {
                return "";
            }
            return monitoringConfigData.getNewRelicApiKey();
        } catch (Exception e){
            s_logger.error("Failed to get the new relic api key from " + MONITORING_INTEG_CONFIG + " - " + ExceptionUtil.getDetails(e));
            return "";
        }
    }

    public static String getELKAuthToken(MonitoringToolsConfigData monitoringConfigData) {
        try{
            if(monitoringConfigData == null || monitoringConfigData.getElkAuthToken() == null) {
                return "";
            }
            return monitoringConfigData.getElkAuthToken();
        } catch (Exception e){
            s_logger.error("Failed to get the ELK auth token from " + MONITORING_INTEG_CONFIG + " - " + ExceptionUtil.getDetails(e));
            return "";
        }
    }

    public static String getELKApiUrl(MonitoringToolsConfigData monitoringConfigData) {
        try{
            if(monitoringConfigData == null || monitoringConfigData.getElkApiUrl() == null) {
                return "";
            }
            return monitoringConfigData.getElkApiUrl();
        } catch (Exception e){
            s_logger.error("Failed to get the ELK api url from " + MONITORING_INTEG_CONFIG + " - " + ExceptionUtil.getDetails(e));
            return "";
        }
    }

    public static String getDynatraceAuthToken(MonitoringToolsConfigData monitoringConfigData) {
        try{
            if(monitoringConfigData == null || monitoringConfigData.getDynatraceAuthToken() == null) {
                return "";
            }
            return monitoringConfigData.getDynatraceAuthToken();
        } catch (Exception e){
            s_logger.error("Failed to get the dynatrace auth token from " + MONITORING_INTEG_CONFIG + " - " + ExceptionUtil.getDetails(e));
            return "";
        }
    }

    public static String getDynatraceApiUrl(MonitoringToolsConfigData monitoringConfigData) {
        try{
            if(monitoringConfigData == null || monitoringConfigData.getDynatraceApiUrl() == null) {
                return "";
            }
            return monitoringConfigData.getDynatraceApiUrl();
        } catch (Exception e){
            s_logger.error("Failed to get the dynatrace api url from " + MONITORING_INTEG_CONFIG + " - " + ExceptionUtil.getDetails(e));
            return "";
        }
    }

    private static String loadFromLocalStorage() {
        return FileUtil.loadPropertiesBF(MONITORING_INTEG_CONFIG);
    }

    /**
     * Returns null both when no storage is configured and when reading fails, so the caller moves
     * on to defaults either way. Failures are logged at info level without the exception details.
     */
    private static String loadFromRemoteStorage() {
        try {
            if(!StorageConfigurations.isStorageConfigured()){
                s_logger.info(MONITORING_INTEG_CONFIG + " will not be read from remote storage. Since no storage configuration is present.");
                return null;
            }
            StorageReader reader = StorageUtil.getReader();
            // The inner try-with-resources closes the storage stream once it has been read
            // completely into a UTF-8 string.
            try (InputStream iStream = reader.getStorageInputStream(StorageConfigurations.bucketName(), MONITORING_INTEG_CONFIG)) {
                return IOUtils.toString(iStream, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            s_logger.info("Failed to read " + MONITORING_INTEG_CONFIG + " from remote storage.");
            return null;
        }
    }

    /**
     * Clears the cache so the next getMonitoringConfigData call reloads from local and then remote
     * storage; nothing is reloaded before that call.
     */
    public static void reset() {
        monitoringToolsConfig = null;
    }
}
