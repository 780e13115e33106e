package com.renvalor.util;

public class StringParserUtil
{
	// The text after the last token
	public static String ploughFromLast(String s, String token, int tokenLen)
	{
		int index = s.lastIndexOf(token);
		if (index == -1)
			return s;
		return s.substring(index + tokenLen);
	}

	// The text before the last token
	public static String ploughBeforeLastIndex(String s, String token, int tokenLen)
	{
		int index = s.lastIndexOf(token);
		if (index == -1)
			return s;
		return s.substring(0, index);
	}

	// The text before the first token, null when there is none
	public static String ploughFromStart(String s, String token)
	{
		int index = s.indexOf(token);
		if (index == -1)
			return null;
		return s.substring(0, index);
	}
}
