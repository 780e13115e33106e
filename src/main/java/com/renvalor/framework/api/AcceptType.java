package com.renvalor.framework.api;

public enum AcceptType {
	JSON("json", "application/json", "text/json", "*/*"),
	XML("xml", "application/xml", "text/xml");

	private final String[] names;

	AcceptType(String... names) {
		this.names = names;
	}

	public static AcceptType lineantValueOf(String acceptType) {
		if (acceptType != null) {
			// Parameters after ';' are dropped, so "application/xml; q=0.9" is compared as
			// "application/xml".
			String type = acceptType.split(";")[0].trim();
			for (AcceptType value : values()) {
				for (String name : value.names) {
					if (name.equalsIgnoreCase(type)) {
						return value;
					}
				}
			}
		}
		throw new IllegalArgumentException("Invalid Accept Type: " + acceptType);
	}
}
