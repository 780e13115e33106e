package com.renvalor.util;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/*
 * The plain-text files that the product reads (tight-secure mode takes no others).
 */
public class SupportedFileType
{
	private static final List<String> SUPPORTED_TYPES = Arrays.asList("log", "txt", "out", "current", "tdump", "json", "xml", "csv");

	public static boolean isFileTypeSupported(String fileName)
	{
		if (!StringUtil.isValid(fileName))
			return Boolean.FALSE;
		String extension = FilenameUtils.getExtension(fileName).toLowerCase();
		for (String type : SUPPORTED_TYPES)
		{
			if (extension.equals(type) || extension.matches(type + ContentEncoding.UPLOAD_SUFFIX))
				return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public static List<String> getSupportedEncodings()
	{
		return SUPPORTED_TYPES;
	}
}
