/*
 * Emails a signed-up user a link to the verify endpoint that carries their user id, encrypted and
 * Base64-encoded. The link points back at the server answering the current request. Any exception
 * while building or sending the mail is logged and not rethrown, so the caller cannot tell whether
 * the mail went out.
 */
package com.renvalor.servlet;

import com.renvalor.framework.notification.EmailSender;
import com.renvalor.util.AESUtil;
import com.renvalor.util.CodecUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.FileUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class YCCloudSignupServletInternal {
	private static final Logger s_logger = LogManager.getLogger(YCCloudSignupServletInternal.class);

	public static final String VERIFY_PATH = "/ycc-verify?id=";
	public static final String VERIFICATION_SUBJECT = "Verify your email address";
	public static final String VERIFICATION_ID_KEY = "verificationIdKey";

	// Mails the verification link: the dashboard's URL (that of the request it is serving) with the user id encrypted
	// by the deployment's own key of key-registry.xml
	public static void sendVerificationLink(String email, String name, int userId, HttpServletRequest request) {
		try {
			// CodecUtil maps the cipher text's chars to bytes one to one, so the encrypted id
			// survives the Base64 step intact.
			String id = CodecUtil.base64Encode(AESUtil.encrypt(String.valueOf(userId), FileUtil.loadKeyRegistryProperties().getProperty(VERIFICATION_ID_KEY)));
			String dashboardURL = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
			// The Base64 id is URL-encoded because a raw +, / or = would be altered in the query
			// string.
			String link = dashboardURL + VERIFY_PATH + URLEncoder.encode(id, StandardCharsets.UTF_8);
			String body = "Hello " + name + ",<br/><br/>Please verify your email address by clicking <a href=\"" + link + "\">" + link + "</a>"
					+ "<br/><br/>" + EmailSender.buildEmailSignature(EmailSender.RENVALOR_EMAIL_SIGNATURE_NAME);
			EmailSender.send(EmailSender.FROM, email, VERIFICATION_SUBJECT, body, null, null, null);
		} catch (Exception e) {
			s_logger.error("Failed to send the verification link to " + email + " - " + ExceptionUtil.getDetails(e));
		}
	}
}
