package com.renvalor.util;

/*
 * The offering the server runs as (system property appOffering), FREE when it is absent.
 * It picks messages and where a user's API key comes from.
 */
public enum AppOfferingEnum
{
	FREE,
	ENTERPRISE;

	public static final String APP_OFFERING_PROPERTY = "appOffering";

	public static boolean isFree()
	{
		return !ENTERPRISE.toString().equalsIgnoreCase(System.getProperty(APP_OFFERING_PROPERTY));
	}
}
