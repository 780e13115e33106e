package com.renvalor.framework.notification;

import com.renvalor.util.FileUtil;

import java.util.Properties;

public class EmailConfig {

	// The supportEmail entry of mail.xml, null when there is none
	public static String supportEmail() {
		Properties mailProperties = FileUtil.loadMailProperties();
		// Null properties give null here rather than a NullPointerException.
		return mailProperties != null ? mailProperties.getProperty("supportEmail") : null;
	}
}
