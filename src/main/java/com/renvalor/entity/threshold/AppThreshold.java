/*
 * Pairs an app's name with its ThresholdValues as a mutable bean; both fields stay null until they
 * are set.
 */
package com.renvalor.entity.threshold;

public class AppThreshold {
	private String app;
	private ThresholdValues threshold;

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public ThresholdValues getThreshold() {
		return threshold;
	}

	public void setThreshold(ThresholdValues threshold) {
		this.threshold = threshold;
	}
}
