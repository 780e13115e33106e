/*
 * Sets up two orgs, acme and beta, before each test. It adds a paid user Ann whose default org is
 * acme, and an api_access row giving her key-1. Each test sets RECEIVER_URL or DASHBOARD_URL to
 * make the process a dashboard or a receiver, then checks which org, bucket, thresholds or key
 * come back. After each test, resetSystemProperties returns the process to standalone so the next
 * one starts without an instance type.
 */
package com.renvalor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.Database;
import com.renvalor.TestSettings;
import com.renvalor.dao.UserDAO;
import com.renvalor.dao.YCThresholdDAO;
import com.renvalor.entity.Org;
import com.renvalor.entity.User;
import com.renvalor.entity.UserType;
import com.renvalor.entity.threshold.ThresholdSettings;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

// ThresholdLoader, CloudUtil and APIKeyBuilder on the rows of MariaDB
class CloudOrgDatabaseTest {

	/**
	 * Generated ids of the inserted rows, which differ after each reset.
	 */
	int acme;
	int beta;
	User ann;

	@BeforeEach
	void rows() throws Exception {
		Database.reset();
		acme = Database.insert("INSERT INTO org (org_name) VALUES (?)", "acme-example--main");
		beta = Database.insert("INSERT INTO org (org_name) VALUES (?)", "beta-example--main");
		// Ann's only product type is PAID, and her default org, the last argument, is acme.
		new UserDAO().insert("Ann", "ann@acme.example", "pw", null, null, null, UserType.PAID, null, null, null, null, null, null,
				false, true, 0, acme);
		ann = new UserDAO().selectByEmail("ann@acme.example");
		Database.insert("INSERT INTO api_access (user_id, api_key) VALUES (?, ?)", ann.getUserId(), "key-1");
	}

	@AfterEach
	void standalone() {
		CloudUtil.resetSystemProperties();
	}

	@Test
	void thresholdsOfACloudOrgComeFromTheDatabase() {
		new YCThresholdDAO().insert(acme, null, 500, 95, 80, 85, 90, true);
		new YCThresholdDAO().insert(acme, "billing", 200, 98, 70, 75, 60, false);
		// RECEIVER_URL makes this a dashboard instance, where the org comes from the ORG session
		// attribute.
		System.setProperty(CloudUtil.RECEIVER_URL, "http://receiver.example");
		Org org = new Org();
		org.setOrgId(acme);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute(CloudUtil.ORG, org);

		ThresholdSettings settings = ThresholdLoader.settings(request);
		// The global setting comes from acme's org-wide row (CPU 80, pause 500). The first app
		// setting comes from the billing row (throughput 98).
		assertEquals(80f, settings.getGlobalSetting().getCpuPercentage());
		assertEquals(500f, settings.getGlobalSetting().getGcMaxPauseTime());
		assertEquals("billing", settings.getAppsSetting().get(0).getApp());
		assertEquals(98f, settings.getAppsSetting().get(0).getThreshold().getGcThroughputPercentage());
		assertTrue(ThresholdLoader.isDeviceGenericErrorEnabled(org));
		org.setOrgId(beta);
		// beta has no threshold rows, so generic errors are off for it.
		assertFalse(ThresholdLoader.isDeviceGenericErrorEnabled(org));
	}

	@Test
	void receiverPutsTheOrgOfTheApiKeyIntoTheRequest() {
		System.setProperty(CloudUtil.DASHBOARD_URL, "http://dashboard.example");
		MockHttpServletRequest request = new MockHttpServletRequest();
		// extractKey turns ann@key-1 into key-1, which api_access ties to Ann. The expected org is
		// acme, her default org.
		request.addHeader("apiKey", "ann@key-1");
		CloudUtil.populateOrgCloud(request);
		Org org = (Org) request.getAttribute(CloudUtil.ORG);
		assertEquals("acme-example--main", org.getOrgName());
		// The bucket matches TestSettings.BUCKET_2, the yccBucketName entry of its S3 settings.
		assertEquals(TestSettings.BUCKET_2, org.getBucketName());
	}

	@Test
	void dashboardPutsTheUsersLastVisitedOrgIntoTheSession() {
		System.setProperty(CloudUtil.RECEIVER_URL, "http://receiver.example");
		// beta is set only on the session's User object, never stored, yet it is the org returned,
		// so the session object is what counts.
		ann.setLastVisitedOrgId(beta);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("user", ann);
		CloudUtil.populateOrgCloud(request);
		Org org = CloudUtil.getOrg(request);
		assertEquals("beta-example--main", org.getOrgName());
		assertEquals(TestSettings.BUCKET_2, org.getBucketName());
	}

	@Test
	void freeOfferingTakesTheUsersApiKeyFromTheDatabase() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// With no user in the session the key is an empty string, not null.
		assertEquals("", APIKeyBuilder.getUserNoKey(request));
		request.getSession().setAttribute("user", ann);
		assertEquals("key-1", APIKeyBuilder.getUserNoKey(request));
	}
}
