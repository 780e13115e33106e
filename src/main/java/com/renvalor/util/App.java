/*
 * Describes each application as an enum constant that carries its display name and a fixed set of
 * page, asset and key paths, and works out which constant applies to a request. getApp tries the
 * encoded "a" request parameter or attribute, then the session, then the "app" system property,
 * resolving names through lineantValueOf and falling back to NO_APP. The getters return the stored
 * paths as given; a null path means that application defines no such page, so callers must handle
 * null.
 */
package com.renvalor.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum App {

	/**
	 * Each constant passes 31 strings by position in the constructor's order, so inserting or
	 * reordering an argument shifts every later field; null marks a page the application lacks.
	 */
	GC_EASY("GCeasy", "./gc-index.jsp", "./gc-error.jsp", "/gc-quote-confirmation.jsp", "/gc-reset-password.jsp",
			"/gc-registration-confirmed.jsp", "/gc-trial-registration-confirmed.jsp", "gc-payment-history.jsp",
			"./gc-subscription-cancellation-confirmation.jsp", "YOUR_RECAPTCHA_SECRET_KEY", "gc-personnel-confirmation.jsp",
			"./gc-thankyou.html", "gc-user-review.jsp", "assets/new-gc/img/gc-favicon.ico", "gc-header.jsp",
			"gc-menu.jsp", "gc-footer.jsp", "gc-trial-registration.jsp", "gc-demo-request.jsp", "gc-dashboard.jsp",
			"pricing.jsp", "how-to-analyze-garbage-collection-log.jsp", "gc-my-profile.jsp", "gc-payment-history.jsp", "gc-alert-setting.jsp",
			"gc-signin-modal.jsp", "gc-signup-modal.jsp", "gc-signup.jsp", "gc-subscription.jsp", "gc-forgot-password.jsp",
			"gc-quote.jsp"), 
	FAST_THREAD("fastThread", "./ft-index.jsp", "./ft-error.jsp", "/ft-quote-confirmation.jsp", "/ft-reset-password.jsp",
			"/ft-registration-confirmed.jsp", "/ft-trial-registration-confirmed.jsp", "./ft-card-update-confirmation.jsp",
			"./ft-subscription-cancellation-confirmation.jsp", "YOUR_RECAPTCHA_SECRET_KEY", "ft-personnel-details-confirmation.jsp",
			"./ft-thankyou.html", "ft-user-review.jsp", "assets/images/ft-favicon.ico", "ft-header.jsp",
			"ft-menu.jsp", "ft-footer.jsp", "ft-trial-registration.jsp", "ft-demo-request.jsp",
			"ft-dashboard.jsp", "ft-pricing.jsp", "how-to-analyze-thread-dump-faq.jsp", "ft-my-profile.jsp",
			"ft-payment-history.jsp", null, "ft-signin-modal.jsp", "ft-signup-modal.jsp", "ft-signup.jsp", "ft-subscription.jsp",
			"ft-forgot-password.jsp", "ft-quote.jsp"),
	HEAP_HERO("HeapHero", "./heap-index.jsp", "./heap-error.jsp", "/heap-quote-confirmation.jsp", "/heap-reset-password.jsp",
			"/heap-registration-confirmed.jsp", "/heap-trial-registration-confirmed.jsp", "./heap-card-update-confirmation.jsp",
			"./heap-subscription-cancellation-confirmation.jsp", "YOUR_RECAPTCHA_SECRET_KEY", null,
			"./heap-thankyou.html", "/heap-user-review.jsp", null, null,
			"heap-menu.jsp", null, "heap-trial-registration.jsp", null, null, null, null, null, null, null,
			null, null, null, null, null, "heap-quote.jsp"), 
	RUN_METRICS("runMetrics", "./run-index.jsp", "./run-error.jsp", null, null,
			"/run-registration-confirmed.jsp", null, null, null, null, null, null, null, null,
			null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
			null), 
	YC("yCrash", "./index.jsp", "./yc-error.jsp", null, "./ycc-reset-password.jsp", null,
			"yc-trial-registration-confirmed.jsp", null, null, "YOUR_RECAPTCHA_SECRET_KEY", null,
			"./yc-thankyou.html", null, "assets/yc-images/favicon/favicon.ico", null,
			"yc-gc-menu.jsp", "yc-gc-footer.jsp", "yc-trial.jsp", null, null, null, null, null, null, null, null, null, null, null, null, null), 
	YCC("yCrash-Cloud", "./yc-index.jsp", "./ycc-error.jsp", null, "./yc-reset-password.jsp", null,
			null, null, null, "YOUR_RECAPTCHA_SECRET_KEY", null,
			null, null, "assets/yc-images/favicon/favicon.ico", null,
			"yc-gc-menu.jsp", null, null, null, null, null, null, null, null, null, null, null, null, null, "yc-forgot-password.jsp", null), 
	/**
	 * YC_TOP sets only its name and thank-you page, so even its index and error page getters
	 * return null, unlike NO_APP.
	 */
	YC_TOP("yCrash-top", null, null, null, null, null, null, null, null, null, null,
			"./yc-top-thankyou.html", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null), 
	YC_ANSWERS("yCrash Answers", "./index.jsp", "/error.jsp", null, "/reset-password.jsp", null,
			null, null, null, "YOUR_RECAPTCHA_SECRET_KEY", null,
			"/error.jsp", null, null, null,
			null, null, null, null, null, null, null, null, null, null, null, null, null, null, "/forgot-password.jsp", null), 
	/**
	 * NO_APP is the fallback from getApp; lineantValueOf has no branch for it, so it is never
	 * resolved from a request value or system property.
	 */
	NO_APP("noApp", "/index.jsp", "/error.jsp", null, null, null, null, null, null, null, null, "/error.jsp", null,
			null, null, null, null, null, null, null, null,
			null, null, null, null, null, null, null, null, null, null);

	/**
	 * Key of the JVM system property that getApp reads last; its value is matched by
	 * lineantValueOf without decoding.
	 */
	public static final String APP_SYS_PROPERTY = "app";
	/**
	 * Name of both the request parameter and the request attribute that getApp reads, each holding
	 * an encoded application name.
	 */
	public static final String APP_HTTP_PARAMETER = "a";

	/**
	 * Session attribute key under which getApp expects an App instance to be stored already.
	 */
	public static final String APP = "application";

	private static final Logger s_logger = LogManager.getLogger(App.class);

	/**
	 * Returned by toString and compared case-insensitively by lineantValueOf, so changing it
	 * changes which request values resolve.
	 */
	private String appName;
	private String indexPage;

	private String errorPage;
	private String quoteConfirmationPage;
	private String resetPasswordPage;
	private String registrationConfirmationPage;
	private String trialRegistrationConfirmationPage;
	private String cardUpdateConfirmationPage;
	private String subscriptionCancelationConfirmationPage;
	private String secretKey;
	private String personnelDetailsConfirmationPage;
	private String thankyouPage;
	private String userReviewPage;
	private String favIcn;
	private String header;
	private String menu;
	private String footer;
	private String trialRegistration;
	private String demoRequest;
	private String dashboard;
	private String pricing;
	private String faq;
	private String myProfile;
	private String paymentHistory;
	private String alertSettings;
	private String signInModal;
	private String signUpModal;
	private String signUpPage;
	private String subscriptionPage;
	private String forgotPwd;
	private String quotePage;
	
	public static final String DEFAULT_ERROR_PAGE = "./error.jsp";
	public static final String DEFAULT_INDEX_PAGE = "./index.jsp";

	public static final String YC_STRING = "yc";

	/**
	 * Stores each argument unchanged, nulls included; this parameter order fixes the meaning of
	 * every positional value in the constants above.
	 */
	App(String appName, String indexPage, String errorPage, String quoteConfirmationPage, String resetPasswordPage, 
			String registrationConfirmationPage, String trialRegistrationConfirmationPage, String cardUpdateConfirmationPage,
			String subscriptionCancelationConfirmationPage, String secretKey, String personnelDetailsConfirmationPage, String thankyouPage,
			String userReviewPage, String favIcn, String header, String menu, String footer,
			String trialRegistration, String demoRequest, String dashboard, String pricing, String faq, String myProfile, String paymentHistory, String alertSettings,  
			String signInModal, String signUpModal, String signUpPage, String subscriptionPage, String forgotPwd, String quotePage) {
		this.appName = appName;
		this.indexPage = indexPage;
		this.errorPage = errorPage;
		this.quoteConfirmationPage = quoteConfirmationPage;
		this.resetPasswordPage = resetPasswordPage;
		this.registrationConfirmationPage = registrationConfirmationPage;
		this.trialRegistrationConfirmationPage = trialRegistrationConfirmationPage;
		this.cardUpdateConfirmationPage = cardUpdateConfirmationPage;
		this.subscriptionCancelationConfirmationPage = subscriptionCancelationConfirmationPage;
		this.secretKey = secretKey;
		this.personnelDetailsConfirmationPage = personnelDetailsConfirmationPage;
		this.thankyouPage = thankyouPage;
		this.userReviewPage = userReviewPage;
		this.favIcn = favIcn;
		this.header = header;
		this.menu = menu;
		this.footer = footer;
		this.trialRegistration = trialRegistration;
		this.demoRequest = demoRequest;
		this.dashboard = dashboard;
		this.pricing = pricing;
		this.faq = faq;
		this.myProfile = myProfile;
		this.paymentHistory = paymentHistory;
		this.alertSettings = alertSettings;
		this.signInModal = signInModal;
		this.signUpModal = signUpModal;
		this.signUpPage = signUpPage;
		this.subscriptionPage = subscriptionPage;
		this.forgotPwd = forgotPwd;
		this.quotePage = quotePage;
	}
	
	/**
	 * Get the filter friendly URL. A filter friendly URL is very similar to the
	 * relative URL with one exception: it replaces ./ (relative URL) with "/".
	 * 
	 * @param url the URL to convert
	 * @return the converted URL, or the given URL if it could not be converted
	 */
	public static String fwdFriendlyURL(String url) {
		try {
			// Replaces every "./", not only a leading one: "./gc-index.jsp" becomes
			// "/gc-index.jsp", and "../x" becomes "./x".
			return url.replace("./", "/");
		} catch (Exception e) {
			s_logger.error("Failed to compute filter friendly URL: " + url);
			return url;
		}
	}

	public static App getApp(HttpServletRequest request) {
		try {
			if (request != null) {
				String encodedAppName = request.getParameter(App.APP_HTTP_PARAMETER);
				// The parameter takes precedence; the request attribute of the same name is read
				// only when StringUtil.isValid rejects the parameter.
				encodedAppName = !StringUtil.isValid(encodedAppName) ? (String) request.getAttribute(App.APP_HTTP_PARAMETER) : encodedAppName;
				if (StringUtil.isValid(encodedAppName)) {
					try {
						String decodedAppName = CodecUtil.base64Decode(encodedAppName);
						// A decode failure or an unknown name throws into the catch below, which
						// logs and continues to the session lookup instead of returning NO_APP.
						return lineantValueOf(decodedAppName);
					} catch (Exception e) {
						s_logger.error("Failed to decode AppName: " + ExceptionUtil.getDetails(e));
					}
				}

				// getSession(false) avoids creating a session just for this lookup; without an
				// existing session the step is skipped.
				HttpSession session = request.getSession(false);
				if (session != null) {
					App app = (App) session.getAttribute(App.APP);
					if (app != null) {
						return app;
					}
				}
			}

			// Reached when there is no request, no usable encoded name and no App in the session;
			// the property value is used as is, not decoded.
			String appProperty = System.getProperty(APP_SYS_PROPERTY);
			if (StringUtil.isValid(appProperty)) {
				// An unrecognised property value throws here and is caught by the outer handler,
				// so the method still ends with NO_APP.
				App app = lineantValueOf(appProperty);
				if (app != null) {
					return app;
				}
			}
		} catch (Exception e) {
			s_logger.error("Failed to getAppname: " + ExceptionUtil.getDetails(e));
		}
		return App.NO_APP;
	}

	/**
	 * Maps a name to a constant by comparing it case-insensitively with each constant's toString
	 * value; a name that StringUtil.isValid rejects or that matches nothing throws
	 * IllegalArgumentException, so this never returns null or NO_APP.
	 */
	public static App lineantValueOf(String productTypeString) {
		if (!StringUtil.isValid(productTypeString)) {
			throw new IllegalArgumentException("Invalid Product Type: " + productTypeString);
		}

		if (productTypeString.equalsIgnoreCase(App.GC_EASY.toString())) {
			return App.GC_EASY;
		} else if (productTypeString.equalsIgnoreCase(App.FAST_THREAD.toString())) {
			return App.FAST_THREAD;
		} else if (productTypeString.equalsIgnoreCase(App.HEAP_HERO.toString())) {
			return App.HEAP_HERO;
		} else if (productTypeString.equalsIgnoreCase(App.YC.toString()) || productTypeString.equals(YC_STRING)) {
			return App.YC;
		} else if (productTypeString.equalsIgnoreCase(App.YC_TOP.toString())) {
			return App.YC_TOP;
		} else if (productTypeString.equalsIgnoreCase(App.YC_ANSWERS.toString())) {
			return App.YC_ANSWERS;
		} else if (productTypeString.equalsIgnoreCase(App.RUN_METRICS.toString())) {
			return App.RUN_METRICS;
		} else if (productTypeString.equalsIgnoreCase(App.YCC.toString())) {
			return App.YCC;
		} else {
			// No matching enum Product type
			throw new IllegalArgumentException("Invalid Product Type: " + productTypeString);
		}
	}

	/**
	 * Returns the display name, not the constant identifier, so App.valueOf and lineantValueOf
	 * accept different strings.
	 */
	@Override
	public String toString() {
		return appName;
	}

	public String indexPage() {
		return indexPage;
	}

	/**
	 * For NO_APP and YC_ANSWERS this returns "/error.jsp", since that is the value each passes in
	 * the thank-you position.
	 */
	public String thankyouPage() {
		return thankyouPage;
	}

	public String errorPage() {
		return errorPage;
	}

	public String quoteConfirmationPage() {
		return quoteConfirmationPage;
	}

	public String resetPasswordPage() {
		return resetPasswordPage;
	}

	public String registrationConfirmationPage() {
		return registrationConfirmationPage;
	}

	public String trialRegistrationConfirmationPage() {
		return trialRegistrationConfirmationPage;
	}

	public String cardUpdateConfirmationPage() {
		return cardUpdateConfirmationPage;
	}

	public String subscriptionCancelationConfirmationPage() {
		return subscriptionCancelationConfirmationPage;
	}

	/**
	 * Returns the tenth constructor argument; it is null for RUN_METRICS, YC_TOP and NO_APP.
	 */
	public String getSecretKey() {
		return this.secretKey;
	}

	public String personnelDetailsConfirmationPage() {
		return personnelDetailsConfirmationPage;
	}

	public String userReviewPage() {
		return userReviewPage;
	}

	/**
	 * YC and YCC return the same icon path.
	 */
	public String getFavIcn() {
		return favIcn;
	}

	public String getHeader() {
		return this.header;
	}

	public String getMenu() {
		return this.menu;
	}

	public String getFooter() {
		return this.footer;
	}
	
	public String trialRegistrationPage() {
		return trialRegistration;
	}
	public String demoRequestPage() {
		return demoRequest;
	}
	
	public String dashboardPage() {
		return dashboard;
	}
	
	public String pricingPage() {
		return pricing;
	}
	
	public String faqPage() {
		return faq;
	}
	
	public String myProfilePage() {
		return myProfile;
	}
	
	public String paymentHistoryPage() {
		return paymentHistory;
	}
	/**
	 * Only GC_EASY supplies a value here; FAST_THREAD and all the remaining constants pass null.
	 */
	public String alertSettingsPage() {
		return alertSettings;
	}
	public String signInModal() {
		return signInModal;
	}
	public String signUpModal() {
		return signUpModal;
	}
	public String signUpPage() {
		return signUpPage;
	}
	public String subscriptionPage() {
		return subscriptionPage;
	}
	/**
	 * Returns null for any constant whose thirtieth argument is null, such as HEAP_HERO and YC.
	 */
	public String forgotPwdPage() {
		return forgotPwd;
	}
	/**
	 * Set only by GC_EASY, FAST_THREAD and HEAP_HERO; every other constant returns null.
	 */
	public String quotePage() {
		return quotePage;
	}
}
