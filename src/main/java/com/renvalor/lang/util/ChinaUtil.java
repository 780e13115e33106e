package com.renvalor.lang.util;

public class ChinaUtil {

	public static final String CHINESE_PROPERTY = "chinese";

	// A server for China runs with -Dchinese=true: it loads the -cn settings and uses the -cn buckets
	public static boolean isChinese() {
		return Boolean.parseBoolean(System.getProperty(CHINESE_PROPERTY));
	}
}
