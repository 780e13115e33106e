/*
 * Stores content in S3 buckets and sets up the buckets themselves. Every writing method asks
 * S3ClientFactory for a client, issues one or more S3 calls and reports success as a boolean.
 * archiveStorageFile works in the other direction: it copies a stored object into a dated local
 * directory through whichever StorageReader StorageUtil selects. Every public method catches all
 * exceptions, logs them and returns false or null rather than throwing, so callers must check the
 * result. createBucket takes its policy and CORS settings from the two static builders.
 */
package com.renvalor.util;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.BucketCrossOriginConfiguration;
import com.amazonaws.services.s3.model.CORSRule;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.CreateBucketRequest;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.DeleteObjectsResult;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class S3Writer implements StorageWriter
{
	private static final Logger s_logger = LogManager.getLogger(S3Writer.class);
	
	public File archiveStorageFile(String storageFilePath, String bucketName)
	{
		try
		{
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, hence the +1. No part is zero-padded, so month 3,
			// day 5 yields a directory named <year>-3-5, unlike the padded month in
			// StorageUtil.getUploadDir.
			String subDirectory = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
			
			// Initialize the archived directory
			String archiveDir = FileUtil.getArchivedDir() + File.separatorChar + subDirectory + File.separatorChar;
			FileUtil.createDirectory(archiveDir);
			String archivedFilePath = archiveDir + StringParserUtil.ploughFromLast(storageFilePath, "/", 1);
			File archivedFile = new File(archivedFilePath);
			
			// The source stream comes from StorageUtil.getReader, so it follows the configured
			// storage provider rather than always reading S3. Try-with-resources closes both
			// streams even when the copy fails.
			StorageReader reader = StorageUtil.getReader();
			try (final InputStream s3InputStream = reader.getStorageInputStream(bucketName, storageFilePath);
					final FileOutputStream fos = new FileOutputStream(archivedFile)) 
			{
				byte[] read_buf = new byte[1024];
				int read_len = 0;
				// Copies in 1 KB chunks until read reports end of stream with -1. A non-empty
				// buffer never yields a read of 0, so the loop cannot stop early.
				while ((read_len = s3InputStream.read(read_buf)) > 0) 
					fos.write(read_buf, 0, read_len);
			}
			
			return archivedFile;
		} 
		catch (final Exception e) 
		{
			s_logger.error("Failed to read the file to archived folder" + ExceptionUtil.getDetails(e));
		}
		return null;
	}

	/**
	 * Uploads a local file under the given key. True is returned only once putObject has come back
	 * without an exception.
	 */
	public boolean upload(String bucketName, String storageFilePath, File file) 
	{
		try 
		{
			final AmazonS3 s3Client = S3ClientFactory.withEndPointURL();
			s3Client.putObject(new PutObjectRequest(bucketName, storageFilePath, file));
			s_logger.info("Stored: " + storageFilePath);
			return Boolean.TRUE;
		}
		catch (final Exception e) 
		{
			s_logger.error("Failed to upload the location: " + storageFilePath  + ", bucket: " + bucketName + ", due to: " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}
	
	public boolean upload(String bucketName, String storageFilePath, InputStream is) 
	{
		try 
		{
			final byte[] content = is.readAllBytes(); // available() is only what can be read without blocking
			final ObjectMetadata metadata = new ObjectMetadata();
			// Reading the whole stream first gives the exact content length to declare, at the
			// cost of holding the full payload in memory. The caller's stream is read to its end
			// but not closed here, so the caller still owns it.
			metadata.setContentLength(content.length);

			final AmazonS3 s3Client = S3ClientFactory.withEndPointURL();
			
			s3Client.putObject(new PutObjectRequest(bucketName, storageFilePath, new ByteArrayInputStream(content), metadata));
			s_logger.info("Stored: " + storageFilePath);
			return Boolean.TRUE;
		}
		catch (final Exception e) 
		{
			s_logger.error("Failed to upload the file to S3: " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Same buffering as the stream upload above, plus a stored content type and a public-read
	 * canned ACL, so the uploaded object can be fetched without credentials.
	 */
	public boolean upload(String bucket, String storageFilePath, InputStream is, String contentType)
	{
		try {
			s_logger.info("Upload started: " + storageFilePath);

			final byte[] content = is.readAllBytes(); // available() is only what can be read without blocking
			final ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentLength(content.length);
			metadata.setContentType(contentType);

			final AmazonS3 s3Client = S3ClientFactory.withEndPointURL();
			
			s3Client.putObject(new PutObjectRequest(bucket, storageFilePath, new ByteArrayInputStream(content), metadata).withCannedAcl(CannedAccessControlList.PublicRead));
			
			s_logger.info("Successfully uploaded: " + storageFilePath);
			return Boolean.TRUE;
		}
		catch (final Exception e) 
		{
			s_logger.error("Failed to upload the file to S3: " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}
	
	
	/**
	 * Creates the bucket, then applies the access policy, then the CORS rules, in that order. If
	 * either later call fails, the bucket already exists but false is still returned.
	 */
	public boolean createBucket(String bucketName)
	{
		try
		{
			final AmazonS3 s3Client = S3ClientFactory.withEndPointURL();
			
			s3Client.createBucket(new CreateBucketRequest(bucketName));
			String policy = getBucketPolicy(bucketName);
			s3Client.setBucketPolicy(bucketName, policy);
			BucketCrossOriginConfiguration configuration = getBucketCORSConfiguration();
			s3Client.setBucketCrossOriginConfiguration(bucketName, configuration);
			
			return Boolean.TRUE;
		}
		catch (final Exception e) 
		{
			s_logger.error("Failed to create a bucket " + bucketName + ", due to " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}

	public static String getBucketPolicy(String bucketName) 
	{
		try 
		{
			if (!StringUtil.isValid(bucketName)) 
				return null;
			
			return "{\"Version\":\"2012-10-17\",\"Id\":\"Policy1471901188534\",\"Statement\":[{\"Sid\":\"Stmt1471901166986\",\"Effect\":\"Allow\",\"Principal\":{\"AWS\":\"arn:aws:iam::000000000000:user/tier1app-services\"},\"Action\":[\"s3:*\"],\"Resource\":[\"arn:aws:s3:::" + bucketName + "\",\"arn:aws:s3:::" + bucketName + "/*\"]}]}"; 
		}
		catch (final Exception e) 
		{
			s_logger.error("Failed to build build bucket policy - " + ExceptionUtil.getDetails(e));
		}
		return null;
	}

	public static BucketCrossOriginConfiguration getBucketCORSConfiguration() 
	{
		try
		{
			List<CORSRule.AllowedMethods> rule1AM = new ArrayList<>();
			rule1AM.add(CORSRule.AllowedMethods.GET);
			rule1AM.add(CORSRule.AllowedMethods.PUT);
			rule1AM.add(CORSRule.AllowedMethods.POST);
			
			List<String> allowAll = new ArrayList<>();
			allowAll.add("*");
			
			// The single rule lets any origin send any header with GET, PUT or POST, lets browsers
			// cache the preflight answer for 3000 seconds, and exposes the server-side-encryption
			// header to scripts.
			CORSRule rule1 = new CORSRule()
				    .withId("CORSRule")
				    .withAllowedMethods(rule1AM)
				    .withAllowedOrigins(allowAll)
				    .withMaxAgeSeconds(3000)
				    .withExposedHeaders(Arrays.asList("x-amz-server-side-encryption"))
				    .withAllowedHeaders(allowAll);
			
			List<CORSRule> rules = new ArrayList<>();
			rules.add(rule1);
			
			BucketCrossOriginConfiguration configuration = new BucketCrossOriginConfiguration();
			configuration.setRules(rules);
			
			return configuration;
		}
		catch (final Exception e) 
		{
			s_logger.error("Failed to get CORS policy - " + ExceptionUtil.getDetails(e));
		}
		return null;
	}
	
	public boolean createEmptyFolder(String folderName, String bucketName)
	{
		try
		{
			StringBuilder folderPath = new StringBuilder();
			// The key is the fixed top-level prefix, then the name, then a trailing slash, so
			// folderName 42 gives a key ending in /42/. A zero-length object whose key ends in a
			// slash is what S3 consoles show as a folder.
			folderPath.append("ycrash/").append(folderName).append("/");
			
			AmazonS3 s3Client = S3ClientFactory.withEndPointURL();
			
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentLength(0);
			
			// Create empty content
			InputStream emptyContent = new ByteArrayInputStream(new byte[0]);

			PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, folderPath.toString(), emptyContent, metadata);

			// Send request to S3 to create folder
			s3Client.putObject(putObjectRequest);
			
			return Boolean.TRUE;
		}
		catch (Exception e)
		{
			s_logger.error("Failed to create an empty folder in AWS bucket - " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}
	
	public boolean deleteFolder(String folderName, String bucketName)
	{
		try
		{
			final AmazonS3 s3Client = S3ClientFactory.withEndPointURL();
			// deleteFolder adds no prefix of its own, so removing what createEmptyFolder made
			// needs the full key. Listing is a plain prefix match, so folderName logs also catches
			// keys under logs2/.
			ObjectListing objectList  = s3Client.listObjects(bucketName, folderName);
			while (objectList != null)
			{
				List<S3ObjectSummary> objectSummeryList = objectList.getObjectSummaries();
				for(S3ObjectSummary summery : objectSummeryList)
				{
				    // Each listed key goes out in its own delete request. With quiet off, the
				    // result names the deleted keys, so the logged count is at most 1 per request.
				    DeleteObjectsRequest deleteObjectsRequest = new DeleteObjectsRequest(bucketName)
				    		.withKeys(summery.getKey())
	    					.withQuiet(false);
				    DeleteObjectsResult delObjRes = s3Client.deleteObjects(deleteObjectsRequest);
				    int successfulDeletes = delObjRes.getDeletedObjects().size();
				    System.out.println("successfulDeletes - " + successfulDeletes);
				}
				// a folder of more objects than one listing answers is listed page by page
				objectList = objectList.isTruncated() ? s3Client.listNextBatchOfObjects(objectList) : null;
			}
			
			// True is returned even when the prefix matched nothing.
			return Boolean.TRUE;
		}
		catch (final Exception e) 
		{
			s_logger.error("Failed to delete the object from bucket - " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}
}
