package com.websina.license;

/*
 * STAND-IN for the commercial licence library com.websina.license, which no registry serves.
 * There is no licence here: getFeature always refuses (answers null), so nothing licensed is unlocked.
 */
public class LicenseManager {

	private static final LicenseManager INSTANCE = new LicenseManager();

	public static LicenseManager getInstance() {
		return INSTANCE;
	}

	public String getFeature(String name) {
		return null;
	}
}
