/*
 * Resolves this deployment's role and the organization for each request, in a split setup where a
 * dashboard host and a receiver host are configured through the system properties dashboardUrl and
 * receiverUrl. Both URLs are read lazily into static caches. The instance checks, the cloud type
 * and the URL rewriting helpers all derive from those caches, so resetSystemProperties must be
 * called before new property values take effect. populateOrgCloud and getOrg carry an Org in the
 * request attribute or the session under the "org" key, while a "dc" request parameter bypasses
 * both and yields a freshly built default Org.
 */
package com.renvalor.util;

import com.amazonaws.services.s3.AmazonS3;
import com.renvalor.dao.UserOrgDAO;
import com.renvalor.entity.Org;
import com.renvalor.entity.User;
import com.renvalor.framework.api.APIServlet;
import com.renvalor.lang.util.ChinaUtil;
import com.renvalor.servlet.SignupServlet;
import com.renvalor.servlet.YCCloudSignupServletInternal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.mock.web.MockHttpServletRequest;

public class CloudUtil {
	private static final Logger s_logger = LogManager.getLogger(CloudUtil.class);

	public static final String RECEIVER_URL = "receiverUrl";
	public static final String DASHBOARD_URL = "dashboardUrl";
	public static final String CLOUD_TYPE_DASHBOARD = "dashboard";
	public static final String CLOUD_TYPE_RECEIVER = "receiver";
	public static final String ASSETS = "/assets/";
	public static final String FAVICON = "/favicon.ico";
	public static final String ORG = "org";
	public static final String DC = "dc";
	public static final String BUCKET_PREFIX = "yccloud";
	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd-HH-mm-ss";
	public static final String FOLDER_NAME_KEY = "folderNameKey";
	
	/**
	 * Static caches shared by all callers. A null value is not cached, so the matching getter
	 * re-reads the system property on every call until the property is set.
	 */
	private static String dashboardUrl = null;
	private static String receiverUrl = null;
	private static String cloudType = null;
	private static Map<String, Boolean> receiverAPIUrls = null;
	
	/**
	 * Builds the path-to-flag map once under the class lock and returns the same map afterwards.
	 * Every entry maps to TRUE, so callers can treat the map as a set of receiver API paths.
	 */
	public static synchronized Map<String, Boolean> getReceiverURLs() {
		if (receiverAPIUrls != null && !receiverAPIUrls.isEmpty()) {
			return receiverAPIUrls;
		}
		receiverAPIUrls = new HashMap<>();
		receiverAPIUrls.put("/ycrash-receiver", Boolean.TRUE);
		receiverAPIUrls.put("/yc-receiver", Boolean.TRUE);
		receiverAPIUrls.put("/yc-receiver-heap", Boolean.TRUE);
		receiverAPIUrls.put("/yc-fin", Boolean.TRUE);
		receiverAPIUrls.put("/m3-receiver", Boolean.TRUE);
		receiverAPIUrls.put("/m3-fin", Boolean.TRUE);
		receiverAPIUrls.put("/bundle-upload", Boolean.TRUE);
		receiverAPIUrls.put("/yc-attendance", Boolean.TRUE);
		receiverAPIUrls.put("/yc-reader", Boolean.TRUE);
		receiverAPIUrls.put("/analyzeGC", Boolean.TRUE);
		receiverAPIUrls.put("/gc-web-api", Boolean.TRUE);
		receiverAPIUrls.put("/fastthread-api", Boolean.TRUE);
		receiverAPIUrls.put("/ft-web-api", Boolean.TRUE);
		receiverAPIUrls.put("/analyze-hd-api", Boolean.TRUE);
		receiverAPIUrls.put("/hd-upload-web", Boolean.TRUE);
		receiverAPIUrls.put("/yc-hosts", Boolean.TRUE);
		receiverAPIUrls.put("/yc-search", Boolean.TRUE);
		return receiverAPIUrls;
	}

	/**
	 * Returns the cached dashboardUrl system property, or null while the property is unset.
	 */
	public static String getDashboardHostURL() {
		try {
			if (dashboardUrl != null) {
				return dashboardUrl;
			}
			dashboardUrl = System.getProperty(CloudUtil.DASHBOARD_URL);
		} catch (Exception e) {
			s_logger.error("Failed to build the dashboard instance URL - " + ExceptionUtil.getDetails(e));
		}
		return dashboardUrl;
	}

	/**
	 * Does the same lazy read as getDashboardHostURL, for the receiverUrl property.
	 */
	public static String getReceiverHostURL() {
		try {
			if (receiverUrl != null) {
				return receiverUrl;
			}
			receiverUrl = System.getProperty(CloudUtil.RECEIVER_URL);
		} catch (Exception e) {
			s_logger.error("Failed to build the receiver instance URL - " + ExceptionUtil.getDetails(e));
		}
		return receiverUrl;
	}
	
	/**
	 * When both properties are set, the receiver check runs second and its value wins. When
	 * neither is set, the result stays null and is recomputed on the next call.
	 */
	public static String getCloudType() {
		try {
			if (cloudType != null) {
				return cloudType;
			}
			if (isDashboardInstance()) {
				cloudType = CLOUD_TYPE_DASHBOARD;
			}
			if (isReceiverInstance()) {
				cloudType = CLOUD_TYPE_RECEIVER;
			}
		} catch (Exception e) {
			s_logger.error("Failed to get the cloud type - " + ExceptionUtil.getDetails(e));
		}
		return cloudType;
	}

	/**
	 * Returns true only when the receiverUrl property holds a valid string; it never looks at
	 * dashboardUrl.
	 */
	public static boolean isDashboardInstance() {
		if (StringUtil.isValid(CloudUtil.getReceiverHostURL())) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Returns true only when the dashboardUrl property holds a valid string; it never looks at
	 * receiverUrl.
	 */
	public static boolean isReceiverInstance() {
		if (StringUtil.isValid(CloudUtil.getDashboardHostURL())) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Clears both the caches and the system properties, so the next getter call reads null and the
	 * cloud type is recomputed.
	 */
	public static void resetSystemProperties() {
		CloudUtil.receiverUrl = null;
		CloudUtil.dashboardUrl = null;
		CloudUtil.cloudType = null;
		System.clearProperty(CloudUtil.DASHBOARD_URL);
		System.clearProperty(CloudUtil.RECEIVER_URL);
	}

	/**
	 * Stops early when a dc parameter is present. On a receiver instance, an Org already in the
	 * request is kept; otherwise one is looked up by the part of the API key after '@' and placed
	 * in the request. Control then falls through to the session step, which loads the logged-in
	 * user's Org into the session if none is there. Any exception is logged and swallowed.
	 */
	public static void populateOrgCloud(HttpServletRequest request) {
		try {
            if (CloudUtil.isDefaultCloud(request)) {
                return;
            }
            if (CloudUtil.isReceiverInstance()) {
                Org org = (Org)request.getAttribute(ORG);
                if (org != null) {
                    s_logger.info("Org present in request - " + org.getOrgName());
                    return;
                }
                String apiKey = APIServlet.getAPIKey(request);
                if (!StringUtil.isValid(apiKey)) {
                    s_logger.info("apiKey is not valid in getOrgCloud() - " + apiKey);
                    return;
                }
                apiKey = CloudUtil.extractKey(apiKey);
                Org dbOrgData = new UserOrgDAO().selectJoinedDataByAPIKey(apiKey);
                CloudUtil.setOrgInRequest(dbOrgData, request);
            }
			// Reached on both instance types, so a receiver request can end with an Org in both
			// the request and the session.
			Org org = (Org)request.getSession().getAttribute(ORG);
			if (org != null) {
				return;
			}
			User user = (User) request.getSession().getAttribute("user");
			if (user == null) {
				return;
			}
			Org dbOrgData = SignupServlet.getUserOrgData(user);
			CloudUtil.setOrgInSession(dbOrgData, request);
		} catch (Exception e) {
			s_logger.error("Failed to set cloud object into session - " + ExceptionUtil.getDetails(e));
		}
	}
	
	/**
	 * Overwrites the Org's bucket name with the configured storage bucket before storing the Org
	 * under "org". This changes the passed object itself. A null Org is only logged.
	 */
	public static void setOrgInSession(Org dbOrgData, HttpServletRequest request) {
		if (dbOrgData == null) {
			s_logger.info("dbOrgData object is null");
			return;
		}
		dbOrgData.setBucketName(StorageConfigurations.yccBucketName());
		s_logger.info("Setting org into session. Org Name - " + dbOrgData.getOrgName() 
			+ ", Bucket Name - " + dbOrgData.getBucketName());
		HttpSession session = request.getSession();
		session.setAttribute(ORG, dbOrgData);
	}
	
	/**
	 * Request-scoped twin of setOrgInSession, with the same bucket overwrite and the same null
	 * handling.
	 */
	public static void setOrgInRequest(Org dbOrgData, HttpServletRequest request) {
		if (dbOrgData == null) {
			s_logger.info("dbOrgData object is null");
			return;
		}
		dbOrgData.setBucketName(StorageConfigurations.yccBucketName());
		s_logger.info("Setting org into request Org Name - " + dbOrgData.getOrgName() 
			+ ", Bucket Name - " + dbOrgData.getBucketName());
		request.setAttribute(ORG, dbOrgData);
	}

	/**
	 * Looks first at the dc parameter, then the request attribute, then the session.
	 * request.getSession() creates a session if none exists. Any error yields null.
	 */
	public static Org getOrg(HttpServletRequest request) {
		try {
			if (request == null) {
				return null;
			}
            if (CloudUtil.isDefaultCloud(request)) {
                return CloudUtil.buildOrg(request);
            }
            Org org = (Org)request.getAttribute(ORG);
            if (org != null) {
            	return org;
            }
			HttpSession session = request.getSession();
			return (Org) session.getAttribute(ORG);
		} catch (Exception e) {
			s_logger.error("Failed to retrieve org from session: " + ExceptionUtil.getDetails(e));
			return null;
		}
	}
	
	/**
	 * Keeps the text after the first '@', so "abc@xyz" gives "xyz". A key without '@' is returned
	 * unchanged. The key must be non-null.
	 */
	public static String extractKey(String apiKey) {
		if (apiKey.contains("@")) {
			int index = apiKey.indexOf("@");
			return apiKey.substring(index + 1, apiKey.length());
		}
		return apiKey;
	}

	/**
	 * Returns true for paths that start with /assets/ or /favicon.ico. The path must be non-null.
	 */
	public static boolean isAsset(String path) {
		return path.startsWith(CloudUtil.ASSETS) 
			|| path.startsWith(CloudUtil.FAVICON);
	}
	
	/**
	 * On a receiver instance the input is ignored and the dashboard URL is returned instead.
	 */
	public static String getCloudReportPrefix(String input) {
		try {
			if (!isReceiverInstance()) {
				return input;
			}
			return CloudUtil.getDashboardHostURL();
		} catch (Exception e) {
			s_logger.error("Failed to get the prefix for the report URLs - " + ExceptionUtil.getDetails(e));
		}
		return input;
	}
	
	public static String replaceHost(String url) {
		try {
			if (!isReceiverInstance()) {
				return url;
			}
			if (!StringUtil.isValid(CloudUtil.getDashboardHostURL())) {
				return url;
			}
			int index = url.lastIndexOf("/");
			String modifiedURL = CloudUtil.getDashboardHostURL() + url.substring(index, url.length());
			return modifiedURL;
		} catch (Exception e) {
			s_logger.error("Failed to replace the host - " + ExceptionUtil.getDetails(e));
		}
		return url;
	}
	
	/**
	 * A null Org from the parent leaves the child session untouched. A found Org gets its bucket
	 * name reset by setOrgInSession.
	 */
	public static void setOrgInChildRequestSession(HttpServletRequest parentRequest, MockHttpServletRequest childRequest) {
		Org org = getOrg(parentRequest);
		CloudUtil.setOrgInSession(org, childRequest);
	}

	/**
	 * Copies the parent's Org into the child request as it is, including null.
	 */
	public static void setOrgInChildRequest(HttpServletRequest parentRequest, MockHttpServletRequest childRequest) {
		Org org = getOrg(parentRequest);
		childRequest.setAttribute(ORG, org);
	}

	public static String computeURL(String url) {
		try {
			if (!isReceiverInstance()) {
				return url;
			}
			// A leading dot is dropped, so "./report" becomes the dashboard URL followed by
			// "/report".
			url = url.startsWith(".") ? url.substring(1) : url;
			return CloudUtil.getDashboardHostURL() + url;
		} catch (Exception e) {
			s_logger.error("Failed to compute URL - " + ExceptionUtil.getDetails(e));
		}
		return url;
	}
	
	/**
	 * The bucket depends on the app named by dc and on ChinaUtil.isChinese(), while the org name
	 * is always App.YC's text.
	 */
	public static Org buildOrg(HttpServletRequest request) {
		String dc = request.getParameter(DC);
		String bucketName = getDefaultBucketName(App.lineantValueOf(dc));
		Org org = new Org();
		org.setOrgName(App.YC.toString());
		org.setBucketName(bucketName);
		return org;
	}
	
	/**
	 * Any valid dc parameter marks the request as default cloud.
	 */
	public static boolean isDefaultCloud(HttpServletRequest request) {
		String dc = request.getParameter(DC);
		if (StringUtil.isValid(dc)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * YC and YC_TOP share a bucket, Chinese deployments get a "-cn" suffix, and any other app gets
	 * null.
	 */
	public static String getDefaultBucketName(App app) {
		switch (app) {
		case GC_EASY:
			return ChinaUtil.isChinese() ? "gceasydumps-cn" : "gceasydumps";
		case FAST_THREAD:
			return  ChinaUtil.isChinese() ? "fastthreaddumps-cn" : "fastthreaddumps";
		case HEAP_HERO:
			return  ChinaUtil.isChinese() ? "heapherodumps-cn" : "heapherodumps";
		case YC:
		case YC_TOP:
			return  ChinaUtil.isChinese() ? "ycrashdumps-cn" : "ycrashdumps";
		default:
			return null;
		}
	}
	
	public static String getOrgName(String email) {
		try {
			if (!StringUtil.isValid(email)) {
				return email;
			}
			// When there is no '@', indexOf returns -1, so the whole email is kept.
			String orgName = email.substring(email.indexOf("@") + 1);
			orgName = orgName.replace(".", "-");
			return orgName.toLowerCase() + "-" + "-" + "main";   //S3 has issues with '.', so replacing with '-'.
		} catch (Exception e) {
			s_logger.error("Failed to build org name for user " + email + ", due to " + ExceptionUtil.getDetails(e));
		}
		return null;
	}
	
	/**
	 * Example: "acme-co--main" gives "yccloud-acme-co--main".
	 */
	public static String getBucketName(String orgName) {
		String bucketName = BUCKET_PREFIX + "-" + orgName;
		return bucketName;
	}
	
	/**
	 * Returns the name unchanged if no such S3 bucket exists; otherwise it appends a timestamp in
	 * yyyy-MM-dd-HH-mm-ss form. Any failure, including the existence check, returns null.
	 */
	public static String buildBucketName(String bucketName) {
		try {
			AmazonS3 s3Client = S3ClientFactory.withEndPointURL();

			if (s3Client.doesBucketExist(bucketName)) {
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
				String currentDateTime = sdf.format(cal.getTime());
				bucketName = bucketName + "-" + currentDateTime;
			}
			return bucketName;
		} catch (Exception e) {
			s_logger.error("Failed to build bucket name - " + ExceptionUtil.getDetails(e));
		}
		return null;
	}
	
	/**
	 * Encrypts the decimal org id with AES under the registry's folderNameKey and Base64-encodes
	 * the result. An org id of 0 yields null.
	 */
	public static String getFolderName(int orgId) {
		if (orgId == 0) {
			return null;
		}
		// the key is a deployment's own, in key-registry.xml
		return CodecUtil.base64Encode(AESUtil.encrypt(String.valueOf(orgId), FileUtil.loadKeyRegistryProperties().getProperty(FOLDER_NAME_KEY)));
	}
	
	/**
	 * Returns false only when receiverUrl is set and the logged-in user is unverified, after
	 * sending that user a verification link. Every other case returns true, including an
	 * exception.
	 */
	public static boolean isUserVerified(HttpServletRequest request) {
		try {
			if (!isDashboardInstance()) {
				return Boolean.TRUE;
			}
			User user = (User) request.getSession().getAttribute("user");
			if (user == null) {
				return Boolean.TRUE;
			}
			if (!user.isVerified()) {
				YCCloudSignupServletInternal.sendVerificationLink(user.getEmail(), user.getName(), user.getUserId(), request);
				return Boolean.FALSE;
			}
		} catch (Exception e) {
			s_logger.error("Failed to verify user - " + ExceptionUtil.getDetails(e));
		}
		return Boolean.TRUE;
	}
}
