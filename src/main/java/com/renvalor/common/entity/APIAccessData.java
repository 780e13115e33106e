/*
 * Holds a user's id together with an API key as a mutable bean with a getter and setter for each.
 */
package com.renvalor.common.entity;

public class APIAccessData {
	private int userId;
	private String apiKey;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
}
