/*
 * Builds the dated keys under which files are uploaded, recognises keys in the known top-level
 * directories, and picks the storage reader and writer from StorageConfigurations. An upload key
 * carries a ${filename} placeholder, optionally followed by the -- delimiter and a suffix. The
 * buildS3FilePath methods replace that placeholder with the real name.
 */
package com.renvalor.util;

import java.io.File;
import java.util.Calendar;

public class StorageUtil 
{
	public static String FILE_DELIMITER = "--";
	/**
	 * Computed once at class load, so reassigning FILE_DELIMITER later leaves this length at 2.
	 */
	public static int FILE_DELIMITER_LEN = FILE_DELIMITER.length();
	
	public static String S3_ARCHIVED_DIR = "archived";
	
	public static String FILE_NAME_STR = "${filename}";
	
	public static String S3_LICENSE_DIR = "license";
	
	public static String S3_SHARED_DIR = "shared";
	
	public static String S3_YCRASH_DIR = "ycrash";
	
	public static String EXPIRATION_DATE = "2060-01-01T00:00:00Z";
	
	public static String getUploadDir(Calendar cal)
	{
		String monthStr = "";
		int month = (cal.get(Calendar.MONTH) + 1);
		if(month < 10)
			monthStr = "0" + month;
		else
			monthStr = String.valueOf(month);
		
		// Month 3, day 5 yields archived/<year>/03/5/: the month is zero-padded, the day is not.
		return S3_ARCHIVED_DIR + "/" + cal.get(Calendar.YEAR) + "/" + monthStr + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/";
	}
	
	public static String getUploadFilePath(Calendar cal, String fileSuffix)
	{
		return getUploadFilePath(cal, getUploadDir(cal), fileSuffix);
	}
     
	public static String getUploadFilePath(Calendar cal, String uploadDir, String fileSuffix)
	{
		String uploadFilePath = uploadDir + FILE_NAME_STR;
		if (StringUtil.isValid(fileSuffix))
			return uploadFilePath + FILE_DELIMITER + fileSuffix;
		else
			return uploadFilePath;
	}

	public static String buildS3FilePath(String filePath)
	{
		if (!StringUtil.isValid(filePath))
			return null;

		// Only the last path element survives, so /tmp/a/gc.log becomes today's upload directory
		// plus gc.log, with no suffix.
		File file = new File (filePath);
		String s3FilePath = StorageUtil.getUploadFilePath(Calendar.getInstance(), null);
		return s3FilePath.replace(FILE_NAME_STR, file.getName());
	}
	
	public static String buildS3FilePathWithName(String fileName)
	{
		if (!StringUtil.isValid(fileName))
			return null;

		String s3FilePath = StorageUtil.getUploadFilePath(Calendar.getInstance(), null);
		return s3FilePath.replace(FILE_NAME_STR, fileName);
	}
	
	public static boolean isS3FilePath(String filePath) 
	{
		if (!StringUtil.isValid(filePath))
			return Boolean.FALSE;
		
		try
		{
			// These are plain prefix checks, so sharedfoo/x also counts as a stored path.
			if (filePath.startsWith(S3_ARCHIVED_DIR))
				return Boolean.TRUE;
			else if  (filePath.startsWith(S3_SHARED_DIR))
				return Boolean.TRUE;
			else if  (filePath.startsWith(S3_YCRASH_DIR))
				return Boolean.TRUE;
			else
				return Boolean.FALSE;
		}
		catch (final Exception e) 
		{
			S3Reader.s_logger.error("S3Reader failed to compute isS3FilePath: " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}
	
	/**
	 * S3 wins when both providers are configured, and S3 is also the fallback when neither is.
	 */
	public static StorageReader getReader()
	{
		if (StorageConfigurations.isS3Configured())
			return new S3Reader();
		
		if (StorageConfigurations.isGCSConfigured())
			return new GCSReader();
	
		return new S3Reader();
	}
	
	/**
	 * Uses the same precedence as getReader.
	 */
	public static StorageWriter getWriter()
	{
		if (StorageConfigurations.isS3Configured())
			return new S3Writer();
		
		if (StorageConfigurations.isGCSConfigured())
			return new GCSWriter();
		
		return new S3Writer();
	}
}
