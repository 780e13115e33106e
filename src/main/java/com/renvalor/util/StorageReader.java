package com.renvalor.util;

import java.io.InputStream;
import java.util.List;

/**
 * Read-side storage operations. StorageUtil.getReader picks the implementation from configuration.
 */
public interface StorageReader 
{
	public void copyFile(String bucketName, String srcPath, String destPath);
	
	public void copyFile(String srcBucketName, String srcPath, String destBucketName, String destPath);
	
	public void downloadFile(String bucketName, String storageFilePath, String targetLocalFilePath);
	
	public void deleteFile(String bucketName, String storageFilePath);
	
	public List<String> readStorageFileContents(String s3BucketName, String file);
	/**
	 * Get all files and folder under the parent folder in storage
	 * @param s3BucketName, bucket name
	 * @param s3FilePath, parent folder path
	 * @return list of fully qualified folder/file path
	 */
	public List<String> listingsFirstLevel(String s3BucketName, String s3FilePath);
	
	/**
	 * Get only sub folders under the parent folder in storage
	 * @param s3BucketName, bucket name
	 * @param s3FilePath, parent folder path
	 * @return list of fully qualified folder/file path
	 */
	public List<String> listings(String s3BucketName, String s3FilePath);
	
	public List<String> listingFiles(String s3BucketName, String s3Dir, String s3FileName);
	
	public List<String> listFromPrefixOnly(String bucketName, String folderPath, String prefix);
	
	public boolean doesObjectExist(String bucketName, String objectName);
	
	public boolean doesBucketExist(String bucketName);
	
	public boolean doesFolderExist(String bucketName, String s3Dir);

	/**
	 * Get the most recent folder in storage
	 * @param bucketName, bucket name
	 * @param folderPath, parent folder path
	 * @return fully qualified folder path
	 */	
	public String mostRecentDir(String bucketName, String folderPath);
	
	/**
	 * Get the most recent file in storage
	 * @param bucketName, bucket name
	 * @param folderPath, parent folder path
	 * @param prefix, file name prefix
	 * @return fully qualified file path
	 */	
	public String mostRecentFile(String bucketName, String folderPath, String prefix);
	
	public String mostRecent(String bucketName, String folderPath, String prefix, boolean isDir); 
	
	/**
	 * Callers close the returned stream; S3Writer and ThresholdLoader both do this with
	 * try-with-resources.
	 */
	public InputStream getStorageInputStream(String bucketName, String storageFilePath);
	
	public List<List<String>> readStorageZipFileWithMultipleEntries(String bucketName, String storageFilePath, Boolean readEntriesWithFileNames);
}
