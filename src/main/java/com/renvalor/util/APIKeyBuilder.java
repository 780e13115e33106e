/*
 * Returns an API key string for the current request: from the stored access record of the
 * session's user when AppOfferingEnum.isFree() is true, otherwise from the license's "UserNo"
 * feature.
 */
package com.renvalor.util;

import com.renvalor.common.dao.APIAccessDAO;
import com.renvalor.common.entity.APIAccessData;
import com.renvalor.entity.User;
import com.websina.license.LicenseManager;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIKeyBuilder {
	private static final Logger s_logger = LogManager.getLogger(APIKeyBuilder.class);

	public static String getUserNoKey(HttpServletRequest request) {
		try {
			if (AppOfferingEnum.isFree()) {
				User user = (User) request.getSession().getAttribute("user");
				if (user == null) { return ""; }
				APIAccessData apiAccessData = new APIAccessDAO().selectAPIAccessByUserId(user.getUserId());
				return apiAccessData != null ? apiAccessData.getApiKey() : "";
			}
			return getUserNoFromLicense();
		}catch (Exception e) {
			s_logger.error("Failed to get the apiKey - " + ExceptionUtil.getDetails(e));
			// An empty string means no key: no user in the session, no access record, or an
			// exception, which is logged here instead of thrown.
			return "";
		}
	}

	public static String getUserNoFromLicense() {
		LicenseManager manager = LicenseManager.getInstance();
		String licenseAPIKey = manager.getFeature("UserNo");
		return licenseAPIKey;
	}
}
