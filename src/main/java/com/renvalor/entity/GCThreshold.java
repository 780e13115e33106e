package com.renvalor.entity;

public class GCThreshold {
	private float gcMaxPauseTime;
	private float gcThroughputPercentage;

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
}
