/*
 * Pairs one ThresholdValues set with a list of AppThreshold entries. Both stay null until their
 * setters run, so readers must handle an absent global setting or an absent list.
 */
package com.renvalor.entity.threshold;

import java.util.List;

/*
 * threshold-settings.json: the global alert thresholds and those of each application.
 */
public class ThresholdSettings {
	private ThresholdValues globalSetting;
	/**
	 * A null list and an empty list both mean that no entry is given for any application.
	 */
	private List<AppThreshold> appsSetting;

	public ThresholdValues getGlobalSetting() {
		return globalSetting;
	}

	public void setGlobalSetting(ThresholdValues globalSetting) {
		this.globalSetting = globalSetting;
	}

	public List<AppThreshold> getAppsSetting() {
		return appsSetting;
	}

	public void setAppsSetting(List<AppThreshold> appsSetting) {
		this.appsSetting = appsSetting;
	}
}
