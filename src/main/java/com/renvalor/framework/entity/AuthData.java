/*
 * Holds the outcome of an authorization check: whether access was granted and, if the two-argument
 * constructor was used, the related API access data. With the one-argument constructor, that data
 * stays null until it is set.
 */
package com.renvalor.framework.entity;

import com.renvalor.common.entity.APIAccessData;

public class AuthData {

	private boolean isAuthorized;
	
	private APIAccessData apiAccessData; 

	public AuthData(boolean isAuthorized) {
		this.isAuthorized = isAuthorized;
	}

	public AuthData(boolean isAuthorized, APIAccessData apiAccessData) {
		this.isAuthorized = isAuthorized;
		this.apiAccessData = apiAccessData;
	}
	
	public boolean isAuthorized() {
		return isAuthorized;
	}

	public void setAuthorized(boolean isAuthorized) {
		this.isAuthorized = isAuthorized;
	}

	public APIAccessData getApiAccessData() {
		return apiAccessData;
	}

	public void setApiAccessData(APIAccessData apiAccessData) {
		this.apiAccessData = apiAccessData;
	}
}
