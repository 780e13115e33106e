package com.renvalor.entity;

public enum UserType {
	FREE,
	TRIAL,
	PAID;

	// null for null or unknown text: the user type columns are nullable
	public static UserType lineantValueOf(String userType) {
		if (userType == null) {
			return null;
		}
		for (UserType value : values()) {
			if (value.toString().equalsIgnoreCase(userType.trim())) {
				return value;
			}
		}
		return null;
	}
}
