/*
 * Writes each settings file through TestSettings into the places the loaders search, then checks
 * what they return. Properties fall back from classpath to working folder to upload folder;
 * thresholds fall back from the local file to remote storage to defaults. The AfterEach removes
 * every file a test may have written and turns S3 off again, so each test starts from the settings
 * present before the run.
 */
package com.renvalor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.TestSettings;
import com.renvalor.entity.monitoringtool.MonitoringToolsConfigData;
import com.renvalor.entity.threshold.ThresholdSettings;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

// The settings files, loaded from where the code looks for them
class SettingsTest {

	/**
	 * An XML document in the java.util.Properties format, with %s taking the entry elements.
	 */
	static final String PROPERTIES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n%s</properties>\n";

	/**
	 * The app entry carries its own gcMaxPauseTime of 300, read as a float below.
	 */
	static final String THRESHOLDS = "{\"globalSetting\":{\"cpuPercentage\":75,\"deviceGenericError\":true},"
			+ "\"appsSetting\":[{\"app\":\"billing\",\"threshold\":{\"gcMaxPauseTime\":300}}]}";

	@AfterEach
	void clean() throws Exception {
		for (String name : new String[] {"saml.xml", "country-list.xml", "version.txt", "threshold-settings.json", "monitoring-tools.json"}) {
			TestSettings.remove(name);
		}
		TestSettings.useS3(false);
	}

	@Test
	void propertiesComeFromTheClasspathThenTheUploadDir() throws Exception {
		assertEquals("jdbc:mariadb://127.0.0.1:3306/renvalor", FileUtil.loadConnectorProperties().getProperty("url"));
		// With no saml.xml anywhere searched, loadSamlProperties answers null rather than an empty
		// Properties.
		assertNull(FileUtil.loadSamlProperties());
		TestSettings.write("saml.xml", String.format(PROPERTIES, "<entry key=\"idp\">https://idp.example</entry>\n"));
		assertEquals("https://idp.example", FileUtil.loadSamlProperties().getProperty("idp"));
		assertEquals("tests@renvalor-test.iam.gserviceaccount.com", FileUtil.loadGCSStorageProperties().getString("client_email"));
	}

	@Test
	void countryListAndVersionFileAreRead(@TempDir Path otherUploadDir) throws Exception {
		TestSettings.write("country-list.xml", String.format(PROPERTIES, "<entry key=\"country1\">India</entry>\n<entry key=\"country2\">Peru</entry>\n"));
		TestSettings.write("version.txt", "4.2.1");
		// The static field is cleared so getCountryList builds the options from the file just
		// written.
		FileUtil.s_countries = null;
		String options = FileUtil.getCountryList();
		// There is one option per entry, with value and text both the country, in entry order;
		// endsWith allows anything before them.
		assertTrue(options.endsWith("<option value=\"India\">India</option><option value=\"Peru\">Peru</option>"), options);
		assertEquals("4.2.1", FileUtil.loadVersionFile());

		// neither on the classpath nor in the working folder: from the upload folder
		TestSettings.remove("version.txt");
		String uploadDir = System.getProperty(FileUtil.UPLOAD_DIR_PROPERTY);
		Files.writeString(otherUploadDir.resolve("version.txt"), "4.2.2");
		// The upload folder is a system property, so it is pointed at the other folder here and
		// put back in finally for later tests.
		System.setProperty(FileUtil.UPLOAD_DIR_PROPERTY, otherUploadDir.toString());
		try {
			assertEquals("4.2.2", FileUtil.loadVersionFile());
		} finally {
			System.setProperty(FileUtil.UPLOAD_DIR_PROPERTY, uploadDir);
		}
	}

	@Test
	void thresholdsComeFromTheLocalFileThenRemoteStorageElseDefaults() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// With no local file and S3 off, settings answers an object with no global setting, not
		// null.
		assertNull(ThresholdLoader.settings(request).getGlobalSetting());

		TestSettings.useS3(true);
		// init reads the object at THRESHOLD_SETTINGS_LOCATION. The object is deleted afterwards,
		// so only the local file below can explain the 65.
		assertTrue(new S3Writer().upload(TestSettings.BUCKET, ThresholdLoader.THRESHOLD_SETTINGS_LOCATION, new ByteArrayInputStream(THRESHOLDS.getBytes())));
		assertEquals(75f, ThresholdLoader.init(request).getGlobalSetting().getCpuPercentage());
		new S3Reader().deleteFile(TestSettings.BUCKET, ThresholdLoader.THRESHOLD_SETTINGS_LOCATION);

		TestSettings.write("threshold-settings.json", THRESHOLDS.replace("75", "65"));
		ThresholdSettings settings = ThresholdLoader.settings(request);
		// JSON integers in the file are read as floats, so 65 compares as 65f.
		assertEquals(65f, settings.getGlobalSetting().getCpuPercentage());
		assertEquals(300f, settings.getAppsSetting().get(0).getThreshold().getGcMaxPauseTime());
		assertTrue(ThresholdLoader.isDeviceGenericErrorEnabled(null));
		// reset answers null, and parse answers null for text that is not JSON instead of
		// throwing.
		assertNull(ThresholdLoader.reset(request));
		assertNull(ThresholdLoader.parse("{not json"));
	}

	@Test
	void monitoringToolsComeFromTheLocalFileWithDefaults() throws Exception {
		// reset drops the loaded configuration, so the next getMonitoringConfigData reads the file
		// again; the call before the defaults makes sure no earlier file's values are held.
		MonitoringToolsLoader.reset();
		MonitoringToolsConfigData defaults = MonitoringToolsLoader.getMonitoringConfigData();
		assertEquals(MonitoringToolsLoader.YC_AGENT_PORT, defaults.getYcAgentPort());
		assertEquals(MonitoringToolsLoader.HTTPS, defaults.getYcAgentProtocol());

		TestSettings.write("monitoring-tools.json", "{\"ycAgentProtocol\":\"http\",\"newRelicApiKey\":\"nr-1\"}");
		MonitoringToolsLoader.reset();
		MonitoringToolsConfigData config = MonitoringToolsLoader.getMonitoringConfigData();
		// The file sets no port, so YC_AGENT_PORT still applies, while the protocol and API key
		// come from the file. Tools the file does not mention answer "" rather than null.
		assertEquals(MonitoringToolsLoader.YC_AGENT_PORT, MonitoringToolsLoader.getAgentPort(config));
		assertEquals("http", MonitoringToolsLoader.getActionAPIProtocol(config));
		assertEquals("nr-1", MonitoringToolsLoader.getNewRelicAPIKey(config));
		assertEquals("", MonitoringToolsLoader.getELKApiUrl(config));
		assertEquals("", MonitoringToolsLoader.getDynatraceAuthToken(config));
		// Reset last so later tests do not see this file's values.
		MonitoringToolsLoader.reset();
	}
}
