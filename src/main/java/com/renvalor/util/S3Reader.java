/*
 * Implements StorageReader over Amazon S3 and fetches a client from
 * S3ClientFactory.withEndPointURL() on each call. Copy, download, delete and stream reads log a
 * failure and rethrow it as IllegalArgumentException with a fixed message. Listing and existence
 * checks instead log the failure and return an empty list, null or false, so a caller cannot tell
 * a failure from no match. Folder paths get a trailing slash before listing. The private list
 * helper gathers every page of a listing, which the listing, search and most-recent methods then
 * filter in memory.
 */
package com.renvalor.util;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class S3Reader implements StorageReader
{
	public static final Logger s_logger = LogManager.getLogger(S3Reader.class);

	public static final String FAILED_TO_READ = "Failed to read from the storage!";
	public static final String FAILED_TO_DELETE_FILE = "Failed to delete file from storage!";
	public static final String FAILED_TO_COPY_FILE = "Failed to copy file in storage!";

	@Override
	public void copyFile(String bucketName, String srcPath, String destPath)
	{
		copyFile(bucketName, srcPath, bucketName, destPath);
	}

	@Override
	public void copyFile(String srcBucketName, String srcPath, String destBucketName, String destPath)
	{
		try
		{
			// The copy happens inside S3; no object bytes pass through this process.
			S3ClientFactory.withEndPointURL().copyObject(srcBucketName, srcPath, destBucketName, destPath);
			s_logger.info("Copied " + srcBucketName + "/" + srcPath + " to " + destBucketName + "/" + destPath);
		}
		catch (Exception e)
		{
			s_logger.error("Failed to copy object - " + ExceptionUtil.getDetails(e));
			// The S3 cause is only logged; callers see just the fixed message.
			throw new IllegalArgumentException(FAILED_TO_COPY_FILE);
		}
	}

	@Override
	public void downloadFile(String bucketName, String storageFilePath, String targetLocalFilePath)
	{
		try
		{
			// Missing parent directories are made first so the SDK has somewhere to write the
			// target file.
			FileUtil.createParentDirectory(targetLocalFilePath);
			S3ClientFactory.withEndPointURL().getObject(new GetObjectRequest(bucketName, storageFilePath), new File(targetLocalFilePath));
			s_logger.info("File has been written to " + targetLocalFilePath);
		}
		catch (Exception e)
		{
			s_logger.error("Failed to download file from S3 - " + ExceptionUtil.getDetails(e));
			throw new IllegalArgumentException(FAILED_TO_READ);
		}
	}

	@Override
	public void deleteFile(String bucketName, String storageFilePath)
	{
		// A bucket or key that fails StringUtil.isValid is refused before any S3 call, with the
		// same message as a failed delete.
		if (!StringUtil.isValid(bucketName) || !StringUtil.isValid(storageFilePath))
			throw new IllegalArgumentException(FAILED_TO_DELETE_FILE);
		try
		{
			// S3 also answers success for a key that does not exist, so success is logged either
			// way.
			S3ClientFactory.withEndPointURL().deleteObject(bucketName, storageFilePath);
			s_logger.info("File deleted successfully");
		}
		catch (Exception e)
		{
			s_logger.error("Failed to delete file in S3 - " + ExceptionUtil.getDetails(e));
			throw new IllegalArgumentException(FAILED_TO_DELETE_FILE);
		}
	}

	@Override
	public List<String> readStorageFileContents(String s3BucketName, String file)
	{
		// For an invalid bucket or path the stream is null, and it is passed to
		// StorageFileReadHelper as is.
		return StorageFileReadHelper.readStorageFileContents(file, getStorageInputStream(s3BucketName, file));
	}

	@Override
	public List<String> listingsFirstLevel(String s3BucketName, String s3FilePath)
	{
		try
		{
			// With delimiter '/', S3 groups deeper keys into common prefixes. For example, logs
			// with logs/a/1.gz and logs/b/2.gz yields logs/a/ and logs/b/, and files directly
			// under logs/ are not returned.
			String prefix = s3FilePath.endsWith("/") ? s3FilePath : s3FilePath + "/";
			List<String> prefixList = new ArrayList<>();
			for (ObjectListing listing : list(s3BucketName, prefix, "/"))
				prefixList.addAll(listing.getCommonPrefixes());
			return prefixList;
		}
		catch (Exception e)
		{
			s_logger.error("Failed to list the first level in S3 bucket - " + ExceptionUtil.getDetails(e));
		}
		return new ArrayList<>(0);
	}

	@Override
	public List<String> listings(String s3BucketName, String s3FilePath)
	{
		try
		{
			if (!StringUtil.isValid(s3BucketName) || !StringUtil.isValid(s3FilePath))
				return new ArrayList<>(0);

			String prefix = s3FilePath.endsWith("/") ? s3FilePath : s3FilePath + "/";
			List<String> keys = new ArrayList<>();
			// Without a delimiter, every key at any depth under the prefix is returned, including
			// keys ending in '/' that act as folder markers.
			for (ObjectListing listing : list(s3BucketName, prefix, null))
			{
				for (S3ObjectSummary summary : listing.getObjectSummaries())
					keys.add(summary.getKey());
			}
			return keys;
		}
		catch (Exception e)
		{
			s_logger.error("Failed to list all files from the bucket - " + s3BucketName + ", folderKey - " + s3FilePath + " due to " + ExceptionUtil.getDetails(e));
		}
		return new ArrayList<>(0);
	}

	@Override
	public List<String> listingFiles(String s3BucketName, String s3Dir, String s3FileName)
	{
		List<String> matchingKeys = new ArrayList<>();
		// A name that fails StringUtil.isValid matches nothing rather than every key.
		if (!StringUtil.isValid(s3FileName))
			return matchingKeys;

		for (String key : listings(s3BucketName, s3Dir))
		{
			// This is a case-insensitive substring match on the full key, so "gc" matches
			// logs/gc.log and also logs/gc/x.txt.
			if (!key.endsWith("/") && key.toLowerCase().contains(s3FileName.toLowerCase()))
				matchingKeys.add(key);
		}
		return matchingKeys;
	}

	@Override
	public List<String> listFromPrefixOnly(String bucketName, String folderPath, String prefix)
	{
		try
		{
			if (!StringUtil.isValid(bucketName) || !StringUtil.isValid(folderPath))
				return new ArrayList<>(0);

			String folderPrefix = folderPath.endsWith("/") ? folderPath : folderPath + "/";
			List<String> keys = new ArrayList<>();
			// Delimiter '/' keeps only keys directly inside the folder. The prefix is matched
			// anywhere in the key, not only at its start, e.g. "gc" matches app/old-gc.log.
			for (ObjectListing listing : list(bucketName, folderPrefix, "/"))
			{
				for (S3ObjectSummary summary : listing.getObjectSummaries())
				{
					String key = summary.getKey();
					if (!key.endsWith("/") && key.toLowerCase().contains(prefix.toLowerCase()))
						keys.add(key);
				}
			}
			return keys;
		}
		catch (Exception e)
		{
			s_logger.error("Failed to list files from the bucket - " + bucketName + ", folderKey - " + folderPath + " due to " + ExceptionUtil.getDetails(e));
		}
		return new ArrayList<>(0);
	}

	@Override
	public boolean doesObjectExist(String bucketName, String objectName)
	{
		try
		{
			return S3ClientFactory.withEndPointURL().doesObjectExist(bucketName, objectName);
		}
		catch (Exception e)
		{
			s_logger.error("Failed to check file exist in S3 bucket - " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}

	@Override
	public boolean doesBucketExist(String bucketName)
	{
		try
		{
			return S3ClientFactory.withEndPointURL().doesBucketExist(bucketName);
		}
		catch (Exception e)
		{
			s_logger.error("Failed to check bucket exist in S3 - " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}

	@Override
	public boolean doesFolderExist(String bucketName, String s3Dir)
	{
		try
		{
			String prefix = s3Dir.endsWith("/") ? s3Dir : s3Dir + "/";
			// One key is enough: the folder counts as existing when any marker or file sits under
			// the prefix, at any depth.
			ListObjectsRequest request = new ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix).withMaxKeys(1);
			return !S3ClientFactory.withEndPointURL().listObjects(request).getObjectSummaries().isEmpty();
		}
		catch (Exception e)
		{
			s_logger.error("Failed to check folder exist in S3 bucket - " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}

	@Override
	public String mostRecentDir(String bucketName, String folderPath)
	{
		// Directories here are keys ending in '/'. A folder known only through its files' keys has
		// no such key and is not returned.
		return mostRecent(bucketName, folderPath, null, Boolean.TRUE);
	}

	@Override
	public String mostRecentFile(String bucketName, String folderPath, String prefix)
	{
		return mostRecent(bucketName, folderPath, prefix, Boolean.FALSE);
	}

	@Override
	public String mostRecent(String bucketName, String folderPath, String prefix, boolean isDir)
	{
		String recentPath = null;
		Date recentDate = null;
		try
		{
			if (!StringUtil.isValid(bucketName) || !StringUtil.isValid(folderPath))
				return recentPath;

			String folderPrefix = folderPath.endsWith("/") ? folderPath : folderPath + "/";
			for (ObjectListing listing : list(bucketName, folderPrefix, null))
			{
				for (S3ObjectSummary summary : listing.getObjectSummaries())
				{
					String key = summary.getKey();
					// Keeps folder markers when isDir is true and only files otherwise.
					if (isDir != key.endsWith("/"))
						continue;
					if (prefix != null && !key.toLowerCase().contains(prefix.toLowerCase()))
						continue;
					// Only a strictly later time replaces the current pick, so among equal
					// timestamps the first key in S3's lexicographic listing order wins.
					if (recentDate == null || recentDate.before(summary.getLastModified()))
					{
						recentDate = summary.getLastModified();
						recentPath = key;
					}
				}
			}
		}
		catch (Exception e)
		{
			s_logger.error("Failed to get most recent from S3 - " + ExceptionUtil.getDetails(e));
		}
		return recentPath;
	}

	@Override
	public InputStream getStorageInputStream(String bucketName, String storageFilePath)
	{
		// An invalid bucket or path returns null, unlike an S3 failure, which throws below.
		if (!StringUtil.isValid(bucketName) || !StringUtil.isValid(storageFilePath))
			return null;
		try
		{
			// The caller owns this stream and must close it to release the underlying HTTP
			// connection.
			return S3ClientFactory.withEndPointURL().getObject(bucketName, storageFilePath).getObjectContent();
		}
		catch (Exception e)
		{
			s_logger.error("Failed to get inputStream from S3 bucket - " + ExceptionUtil.getDetails(e));
			throw new IllegalArgumentException(FAILED_TO_READ);
		}
	}

	@Override
	public List<List<String>> readStorageZipFileWithMultipleEntries(String bucketName, String storageFilePath, Boolean readEntriesWithFileNames)
	{
		return StorageFileReadHelper.readZipFileWithMultipleEntries(storageFilePath, getStorageInputStream(bucketName, storageFilePath), readEntriesWithFileNames);
	}

	// All the pages of a listing
	private static List<ObjectListing> list(String bucketName, String prefix, String delimiter)
	{
		// The same client serves every page request of this listing.
		AmazonS3 s3Client = S3ClientFactory.withEndPointURL();
		List<ObjectListing> listings = new ArrayList<>();
		ObjectListing listing = s3Client.listObjects(new ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix).withDelimiter(delimiter));
		listings.add(listing);
		// S3 returns at most 1000 keys per page and marks a partial listing as truncated;
		// listNextBatchOfObjects resumes from the previous page's marker.
		while (listing.isTruncated())
		{
			listing = s3Client.listNextBatchOfObjects(listing);
			listings.add(listing);
		}
		return listings;
	}
}
