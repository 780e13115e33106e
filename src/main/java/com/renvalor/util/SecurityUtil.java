package com.renvalor.util;

import javax.servlet.http.HttpServletRequest;

public class SecurityUtil
{
	public static final String TIGHT_SECURE_PROPERTY = "tightSecure";

	// Tight-secure servers take the apiKey only from a header and uploads only of supported file types
	public static boolean isTightSecure(HttpServletRequest request)
	{
		return Boolean.parseBoolean(System.getProperty(TIGHT_SECURE_PROPERTY));
	}
}
