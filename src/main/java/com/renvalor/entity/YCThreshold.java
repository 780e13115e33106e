/*
 * Groups, under an orgId and appName, five float limits (GC pause time, GC throughput, and CPU,
 * memory and disk percentages) and a genericError flag. Values come in through the full
 * constructor or the setters and are read back unchanged; nothing checks their range or their
 * consistency with each other.
 */
package com.renvalor.entity;

public class YCThreshold {
	private int orgId;
	private String appName;
	/**
	 * The limits are floats, so values such as 95.5 keep their fractions, but nothing stops
	 * negatives or percentages over 100.
	 */
	private float gcPauseTimeLimit;
	private float gcThroughputLimit;
	private float cpuPercentageLimit;
	private float memoryPercentageLimit;
	private float diskPercentageLimit;
	private boolean genericError;
	
	/**
	 * Leaves appName null, orgId 0, every limit at 0.0f and genericError false.
	 */
	public YCThreshold(){
	}

	/**
	 * Five float parameters come one after another, so a swapped argument compiles and sets the
	 * wrong limit.
	 */
	public YCThreshold(int orgId, String appName, float gcPauseTimeLimit, float gcThroughputLimit, float cpuPercentageLimit, float memoryPercentageLimit, float diskPercentageLimit, boolean genericError) {
		this.orgId = orgId;
		this.appName = appName;
		this.gcPauseTimeLimit = gcPauseTimeLimit;
		this.gcThroughputLimit = gcThroughputLimit;
		this.cpuPercentageLimit = cpuPercentageLimit;
		this.memoryPercentageLimit = memoryPercentageLimit;
		this.diskPercentageLimit = diskPercentageLimit;
		this.genericError = genericError;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public float getGcPauseTimeLimit() {
		return gcPauseTimeLimit;
	}

	public void setGcPauseTimeLimit(float gcPauseTimeLimit) {
		this.gcPauseTimeLimit = gcPauseTimeLimit;
	}

	public float getGcThroughputLimit() {
		return gcThroughputLimit;
	}

	public void setGcThroughputLimit(float gcThroughputLimit) {
		this.gcThroughputLimit = gcThroughputLimit;
	}

	public float getCpuPercentageLimit() {
		return cpuPercentageLimit;
	}

	public void setCpuPercentageLimit(float cpuPercentageLimit) {
		this.cpuPercentageLimit = cpuPercentageLimit;
	}

	public float getMemoryPercentageLimit() {
		return memoryPercentageLimit;
	}

	public void setMemoryPercentageLimit(float memoryPercentageLimit) {
		this.memoryPercentageLimit = memoryPercentageLimit;
	}

	public float getDiskPercentageLimit() {
		return diskPercentageLimit;
	}

	public void setDiskPercentageLimit(float diskPercentageLimit) {
		this.diskPercentageLimit = diskPercentageLimit;
	}

	public boolean isGenericError() {
		return genericError;
	}

	public void setGenericError(boolean genericError) {
		this.genericError = genericError;
	}



}
