package com.renvalor.util;

import java.util.Arrays;
import java.util.List;

/*
 * The plain-text files that the product reads (tight-secure mode takes no others).
 */
public class SupportedFileType
{
	private static final List<String> SUPPORTED_TYPES = Arrays.asList("log", "txt", "out", "current", "tdump", "json", "xml", "csv");

	public static boolean isFileTypeSupported(String fileName)
	{
		return ContentEncoding.hasExtension(fileName, SUPPORTED_TYPES.toArray(new String[0]));
	}

	public static List<String> getSupportedEncodings()
	{
		return SUPPORTED_TYPES;
	}
}
