/*
 * Mutable bean of alert limits: four float percentages for CPU, disk, GC throughput and memory, a
 * float GC maximum pause time, and a device generic error flag. Unset floats read 0.0 and the flag
 * reads false, so a missing field cannot be told apart from an explicit zero or false.
 */
package com.renvalor.entity.threshold;

public class ThresholdValues {
	private float cpuPercentage;
	private float diskPercentage;
	/**
	 * This is the only float that is not named as a percentage.
	 */
	private float gcMaxPauseTime;
	private float gcThroughputPercentage;
	private float memoryPercentage;
	/**
	 * This is a flag rather than a numeric limit, unlike the five floats above.
	 */
	private boolean deviceGenericError;

	public float getCpuPercentage() {
		return cpuPercentage;
	}

	public void setCpuPercentage(float cpuPercentage) {
		this.cpuPercentage = cpuPercentage;
	}

	public float getDiskPercentage() {
		return diskPercentage;
	}

	public void setDiskPercentage(float diskPercentage) {
		this.diskPercentage = diskPercentage;
	}

	public float getGcMaxPauseTime() {
		return gcMaxPauseTime;
	}

	public void setGcMaxPauseTime(float gcMaxPauseTime) {
		this.gcMaxPauseTime = gcMaxPauseTime;
	}

	public float getGcThroughputPercentage() {
		return gcThroughputPercentage;
	}

	public void setGcThroughputPercentage(float gcThroughputPercentage) {
		this.gcThroughputPercentage = gcThroughputPercentage;
	}

	public float getMemoryPercentage() {
		return memoryPercentage;
	}

	public void setMemoryPercentage(float memoryPercentage) {
		this.memoryPercentage = memoryPercentage;
	}

	public boolean isDeviceGenericError() {
		return deviceGenericError;
	}

	public void setDeviceGenericError(boolean deviceGenericError) {
		this.deviceGenericError = deviceGenericError;
	}
}
