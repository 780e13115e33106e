/*
 * A non-null string with at least one non-whitespace char counts as valid, so "  " does not.
 */
package com.renvalor.util;

public class StringUtil
{
	public static boolean isValid(String value)
	{
		return value != null && !value.isBlank();
	}
}
