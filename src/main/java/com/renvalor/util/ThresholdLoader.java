/*
 * Produces the threshold settings for a request. Dashboard and receiver instances build them from
 * the database rows of the request's organisation. Other instances read a JSON file, first from
 * local storage and then from the configured bucket, and parse it with Gson. settings and init
 * both run that same load. Any failure, including an exception on the database path, ends in a
 * default ThresholdSettings, so neither method returns null.
 */
package com.renvalor.util;

import com.google.gson.Gson;
import com.renvalor.dao.YCThresholdDAO;
import com.renvalor.entity.Org;
import com.renvalor.entity.YCThreshold;
import com.renvalor.entity.threshold.AppThreshold;
import com.renvalor.entity.threshold.ThresholdSettings;
import com.renvalor.entity.threshold.ThresholdValues;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThresholdLoader
{
	private static final Logger s_logger = LogManager.getLogger(ThresholdLoader.class);
	public static final String THRESHOLD_SETTINGS_LOCATION = "threshold-settings.json";
	
	
	public static ThresholdSettings settings(HttpServletRequest request)
	{
		return loadThresholdSettings(request);
	}
	
	private static ThresholdSettings loadThresholdSettings(HttpServletRequest request)
	{
		s_logger.info(THRESHOLD_SETTINGS_LOCATION + " initialization started");
		
		try
		{
			if (CloudUtil.isDashboardInstance() || CloudUtil.isReceiverInstance())
				return loadThresholdSettingsFromDB(request);
			else
				return loadThresholdSettingsFromJSON();
		}
		catch (Exception e)
		{
			s_logger.info("Failed to load threshold settings: " + ExceptionUtil.getDetails(e));
		}
		
		// return default threshold settings.
		return new ThresholdSettings();
	}
	
	/**
	 * Never returns null: a missing local file or a null parse result falls through to the bucket
	 * copy, and if that also fails, to default settings.
	 */
	private static ThresholdSettings loadThresholdSettingsFromJSON()
	{
		String localSettingsJson = loadFromLocalStorage();
		if (localSettingsJson != null) 
		{
			s_logger.info(THRESHOLD_SETTINGS_LOCATION + " loaded from local storage");
			
			ThresholdSettings localSettings = parse(localSettingsJson);			
			if (localSettings != null)
			{
				s_logger.info("returning local storage threshold settings");
				return localSettings;
			}
		}
		
		String remoteSettingsJson = loadFromRemoteStorage();
			
		if (remoteSettingsJson != null)
		{
			s_logger.info(THRESHOLD_SETTINGS_LOCATION + " loaded from remote storage");
			
			ThresholdSettings remoteSettings = parse(remoteSettingsJson);
			if (remoteSettings != null)
			{
				s_logger.info("returning remote storage threshold settings");
				return remoteSettings;
			}
			
		}
		
		// return default threshold settings.
		return new ThresholdSettings();
	}
	
	/**
	 * With no org, the global values come from the JSON path, which never yields null settings;
	 * the global entry itself may be absent, and then it counts as disabled. With an org, the
	 * answer comes from YCThresholdDAO by org id.
	 */
	public static Boolean isDeviceGenericErrorEnabled(Org org) 
	{
		if (org == null)
		{
			ThresholdValues values = loadThresholdSettingsFromJSON().getGlobalSetting();
			return values != null ? values.isDeviceGenericError() : Boolean.FALSE;
		}
		else
		{
			return new YCThresholdDAO().selectGenericErrorByOrgId(org.getOrgId());
		}
	}
	
	private static ThresholdSettings loadThresholdSettingsFromDB(HttpServletRequest request)
	{
		s_logger.info("load the threshold settings for ycrash cloud");
		
		ThresholdSettings thresholdSettings = new ThresholdSettings();
		
		// If getOrg returns null, org.getOrgId throws and loadThresholdSettings falls back to
		// defaults.
		Org org = CloudUtil.getOrg(request);
		
		YCThresholdDAO ycthresholdDao = new YCThresholdDAO();
		
		List<YCThreshold> values = ycthresholdDao.select(org.getOrgId());
		
		List<AppThreshold> appSettings = new ArrayList<>();
		
		for (YCThreshold ycThreshold : values) 
		{
			String appName = ycThreshold.getAppName();
			
			// A row with a blank app name holds the org-wide limits. When several rows do, the
			// last one read overwrites the others.
			if (!StringUtil.isValid(appName))
			{
				ThresholdValues globalThresholdValues = new ThresholdValues();
				globalThresholdValues.setCpuPercentage(ycThreshold.getCpuPercentageLimit());
				globalThresholdValues.setDiskPercentage(ycThreshold.getDiskPercentageLimit());
				globalThresholdValues.setGcMaxPauseTime(ycThreshold.getGcPauseTimeLimit());
				globalThresholdValues.setGcThroughputPercentage(ycThreshold.getGcThroughputLimit());
				globalThresholdValues.setMemoryPercentage(ycThreshold.getMemoryPercentageLimit());
				
				thresholdSettings.setGlobalSetting(globalThresholdValues);
				
				s_logger.info("load the threshold global settings for ycrash cloud");
			}
			else
			{
				// Every other row becomes its own app entry in row order, and duplicate app names
				// are kept as separate entries.
				AppThreshold appThreshold = new AppThreshold();
				
				ThresholdValues appThresholdValues = new ThresholdValues();
				appThresholdValues.setCpuPercentage(ycThreshold.getCpuPercentageLimit());
				appThresholdValues.setDiskPercentage(ycThreshold.getDiskPercentageLimit());
				appThresholdValues.setGcMaxPauseTime(ycThreshold.getGcPauseTimeLimit());
				appThresholdValues.setGcThroughputPercentage(ycThreshold.getGcThroughputLimit());
				appThresholdValues.setMemoryPercentage(ycThreshold.getMemoryPercentageLimit());
				
				appThreshold.setApp(appName);
				appThreshold.setThreshold(appThresholdValues);
				
				appSettings.add(appThreshold);
				
				s_logger.info("load the threshold app level settings for ycrash cloud");
			}
		}
		
		// The app list is always set, and is empty when every row is global. The global setting
		// keeps the default object's value if no blank-named row exists.
		thresholdSettings.setAppsSetting(appSettings);
		
		return thresholdSettings;
	}

	private static String loadFromRemoteStorage()
	{
		try
		{
			// Without a storage configuration the bucket is not consulted at all. Otherwise the
			// file is read from the bucket root under the same name as the local file and decoded
			// as UTF-8, and any read failure yields null.
			if (StorageConfigurations.isStorageConfigured())
			{
				StorageReader reader = StorageUtil.getReader();
				try (InputStream iStream = reader.getStorageInputStream(StorageConfigurations.bucketName(), ThresholdLoader.THRESHOLD_SETTINGS_LOCATION))
				{
					return IOUtils.toString(iStream, StandardCharsets.UTF_8);
				}
			}
			else
			{
				s_logger.info("threshold-settings.json will not be read from remote storage. Since no storage configuration is present.");
				return null;
			}
		}
		catch (Exception e)
		{
			s_logger.info("Failed to read " + ThresholdLoader.THRESHOLD_SETTINGS_LOCATION + " from remote storage.");
		}
		
		return null;
	}
	
	public static ThresholdSettings parse(String json)
	{
		try
		{
			// Gson errors such as malformed JSON are logged and turned into null, which callers
			// treat as missing settings.
			return new Gson().fromJson(json, ThresholdSettings.class);
		}
		catch (Exception e)
		{
			s_logger.error("Failed to parse ThresholdSettings: " + ExceptionUtil.getDetails(e));
		}
		return null;
	}
	
	private static String loadFromLocalStorage()
	{
		return FileUtil.loadPropertiesBF(THRESHOLD_SETTINGS_LOCATION);
	}
	
	public static ThresholdSettings reset(HttpServletRequest request)
	{
		ThresholdSettings threshold = loadThresholdSettings(request);
		
		threshold = null;
		
		return threshold;
	}
	
	public static ThresholdSettings init(HttpServletRequest request)
	{
		return loadThresholdSettings(request);
	}
}
