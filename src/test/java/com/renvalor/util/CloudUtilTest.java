/*
 * System properties alone set the instance type. With none set, the process is standalone.
 * DASHBOARD_URL makes it a receiver whose report links point at the dashboard, and RECEIVER_URL
 * makes it a dashboard. After each test, resetSystemProperties and clearing "chinese" keep this
 * state from reaching the next test. The tests also cover default orgs and buckets per product,
 * the building of names, folder ids and keys, asset paths, and the verification mail captured in
 * TContext.
 */
package com.renvalor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.entity.Org;
import com.renvalor.entity.User;
import com.renvalor.framework.notification.EmailSender;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

// CloudUtil's rules that need no database
class CloudUtilTest {

	@AfterEach
	void standalone() {
		CloudUtil.resetSystemProperties();
		System.clearProperty("chinese");
	}

	@Test
	void instanceTypeComesFromTheSystemProperties() {
		// With neither URL set, paths and relative links come back unchanged.
		assertFalse(CloudUtil.isDashboardInstance() || CloudUtil.isReceiverInstance());
		assertEquals("/reports/r1", CloudUtil.replaceHost("/reports/r1"));
		assertEquals("./r1", CloudUtil.computeURL("./r1"));

		System.setProperty(CloudUtil.DASHBOARD_URL, "https://dash.example");
		assertTrue(CloudUtil.isReceiverInstance());
		assertEquals(CloudUtil.CLOUD_TYPE_RECEIVER, CloudUtil.getCloudType());
		// On a receiver the host and the reports segment are dropped and the dashboard URL is put
		// in front. computeURL does the same with a leading ".".
		assertEquals("https://dash.example/r1", CloudUtil.replaceHost("http://receiver.example/reports/r1"));
		assertEquals("https://dash.example/r1", CloudUtil.computeURL("./r1"));
		assertEquals("https://dash.example", CloudUtil.getCloudReportPrefix("http://receiver.example"));

		CloudUtil.resetSystemProperties();
		System.setProperty(CloudUtil.RECEIVER_URL, "https://receiver.example");
		assertTrue(CloudUtil.isDashboardInstance());
		assertEquals(CloudUtil.CLOUD_TYPE_DASHBOARD, CloudUtil.getCloudType());
		// On a dashboard the report prefix is returned as given.
		assertEquals("http://x.example", CloudUtil.getCloudReportPrefix("http://x.example"));
	}

	@Test
	void defaultCloudOrgAndBucketsComeFromTheProduct() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// With only the product parameter and no org in the session, a default org named yCrash
		// with that product's bucket is returned.
		request.addParameter(CloudUtil.DC, "fastThread");
		Org org = CloudUtil.getOrg(request);
		assertEquals("yCrash", org.getOrgName());
		assertEquals("fastthreaddumps", org.getBucketName());

		assertEquals("gceasydumps", CloudUtil.getDefaultBucketName(App.GC_EASY));
		assertEquals("heapherodumps", CloudUtil.getDefaultBucketName(App.HEAP_HERO));
		assertEquals("ycrashdumps", CloudUtil.getDefaultBucketName(App.YC_TOP));
		// RUN_METRICS has no default bucket.
		assertNull(CloudUtil.getDefaultBucketName(App.RUN_METRICS));
		System.setProperty("chinese", "true");
		// The chinese property adds the -cn suffix.
		assertEquals("ycrashdumps-cn", CloudUtil.getDefaultBucketName(App.YC));
	}

	@Test
	void namesAndKeysAreBuilt() {
		// The email's domain is lower-cased, its dots become dashes, and "--main" is appended.
		assertEquals("acme-example--main", CloudUtil.getOrgName("ann@Acme.example"));
		assertEquals("yccloud-acme", CloudUtil.getBucketName("acme"));
		// Id 0 gives no folder name.
		assertNull(CloudUtil.getFolderName(0));
		// with the deployment's key of key-registry.xml, not one that anyone with the code knows
		assertEquals("42", AESUtil.decrypt(CodecUtil.base64Decode(CloudUtil.getFolderName(42)), "test-folder-name-key"));
		// Decrypting with a key other than the deployment's fails with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> AESUtil.decrypt(CodecUtil.base64Decode(CloudUtil.getFolderName(42)), "AES_KEY_PLACEHOLDER"));
		// The key is the text after "@", or the whole string when there is none.
		assertEquals("key-1", CloudUtil.extractKey("ann@key-1"));
		assertEquals("key-1", CloudUtil.extractKey("key-1"));
		assertTrue(CloudUtil.isAsset("/assets/app.js") && CloudUtil.isAsset("/favicon.ico"));
		assertFalse(CloudUtil.isAsset("/analyze"));
	}

	@Test
	void unverifiedUserOnADashboardIsSentTheVerificationMail() {
		User user = new User();
		user.setUserId(42);
		user.setEmail("ann@acme.example");
		user.setName("Ann");
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("user", user);
		// Clearing the thread's context keeps a mail from an earlier test from being read here.
		TContext.getTContext().clear();
		// Outside a dashboard the user counts as verified and no mail is recorded.
		assertTrue(CloudUtil.isUserVerified(request));
		assertNull(TContext.getTContext().get(EmailSender.TO_TEXT));

		System.setProperty(CloudUtil.RECEIVER_URL, "https://receiver.example");
		assertFalse(CloudUtil.isUserVerified(request));
		assertEquals("ann@acme.example", TContext.getTContext().get(EmailSender.TO_TEXT));
		String body = (String) TContext.getTContext().get(EmailSender.BODY_TEXT);
		assertTrue(body.contains("http://localhost:80/ycc-verify?id="));
		// The id is cut from the link up to its closing quote and URL-decoded. After Base64
		// decoding, decrypting it with the verification key gives back user id 42.
		String id = URLDecoder.decode(body.replaceAll("(?s).*?ycc-verify\\?id=([^\"]*)\".*", "$1"), StandardCharsets.UTF_8);
		assertEquals("42", AESUtil.decrypt(CodecUtil.base64Decode(id), "test-verification-id-key"));
	}
}
