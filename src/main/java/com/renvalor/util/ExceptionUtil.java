/*
 * Renders a throwable as log text. getDetails gives the full stack trace with its causes,
 * getBriefDetails gives the class name and message, and both return an empty string for null.
 */
package com.renvalor.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil
{
	public static String getDetails(Throwable e)
	{
		if (e == null)
			return "";
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static String getBriefDetails(Throwable e)
	{
		if (e == null)
			return "";
		return e.getClass().getName() + ": " + e.getMessage();
	}
}
