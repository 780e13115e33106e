package com.renvalor.util;

import java.util.HashMap;
import java.util.Map;

/*
 * The test context: a per-thread map that code run under tests (system property isTest=true) records into.
 */
public class TContext
{
	public static final String IS_TEST_PROPERTY = "isTest";

	private static final ThreadLocal<Map<String, Object>> s_context = ThreadLocal.withInitial(HashMap::new);

	public static Map<String, Object> getTContext()
	{
		return s_context.get();
	}

	public static boolean isTest()
	{
		return Boolean.parseBoolean(System.getProperty(IS_TEST_PROPERTY));
	}
}
