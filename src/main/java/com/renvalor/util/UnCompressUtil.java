/*
 * Classifies file names for archive handling. Two lists built once at class load drive the
 * unsupported checks, while supported formats are delegated to FileUtil's per-format tests.
 */
package com.renvalor.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class UnCompressUtil 
{
	public static List<String> unsupportedCompressedFormats = new ArrayList<>();
	
	public static List<String> unsupportedFormats;
	
	public static final String UNSUPPORTED_FORMATS = ".hprof";

	static
	{
		unsupportedCompressedFormats.add("mar-");
		unsupportedCompressedFormats.add("mar");
		unsupportedCompressedFormats.add("lz-");
		unsupportedCompressedFormats.add("lzo-");
		unsupportedCompressedFormats.add("lzo");
		unsupportedCompressedFormats.add("apk-");
		unsupportedCompressedFormats.add("7z-");
		unsupportedCompressedFormats.add("7z");
		unsupportedCompressedFormats.add("tlz-");
		unsupportedCompressedFormats.add("tlz");
		
		unsupportedFormats = new ArrayList<>();
		// Only .hprof followed by a dash is listed, so heap.hprof itself is not matched but
		// heap.hprof--x is.
		unsupportedFormats.add(UNSUPPORTED_FORMATS + "-");
		
	}
	
	public static boolean isUnsupportedCompressedFormat(String fileName) 
	{
		if (!StringUtil.isValid(fileName))
			return Boolean.FALSE;
		
		for (String compressedFormat : unsupportedCompressedFormats) 
		{
			String fileExtension = FilenameUtils.getExtension(fileName);
			// The extension is everything after the last dot. a.7Z matches by case-insensitive
			// equality and a.7z-2 by containment, while bare a.apk matches no entry because only
			// apk- is listed.
			if (fileExtension.equalsIgnoreCase(compressedFormat) || fileExtension.contains(compressedFormat))
				return Boolean.TRUE;
			
		}
		return Boolean.FALSE;
	}
	
	public static boolean isUnSupportedFormat(String fileName) 
	{
		if (!StringUtil.isValid(fileName))
			return Boolean.FALSE;
		
		for (String unSupportedFormat : unsupportedFormats) 
		{
			// Matches anywhere in the name, not just at the end.
			if (fileName.indexOf(unSupportedFormat) != -1)
				return Boolean.TRUE;
		}
		
		return Boolean.FALSE;
	}
	
	public static boolean isSupportedCompressedFormat(String fileName)
	{
		if (!StringUtil.isValid(fileName))
			return Boolean.FALSE;
		
		// A name counts as supported if any one of the FileUtil checks accepts it.
		return FileUtil.isZipFile(fileName) || FileUtil.isGZFile(fileName)
				|| FileUtil.isXZFile(fileName) || FileUtil.isLZMAFile(fileName) || FileUtil.isDEFLATEFile(fileName)
				|| FileUtil.isSnappyFile(fileName) || FileUtil.isLz4File(fileName) || FileUtil.isZstandardFile(fileName)
				|| FileUtil.isBZip2File(fileName) || FileUtil.isZFile(fileName) || FileUtil.isTGZFile(fileName);
	}
}
