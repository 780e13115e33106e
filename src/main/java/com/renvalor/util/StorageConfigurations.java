/*
 * Answers whether remote storage is configured and reads its settings, reloading the files through
 * FileUtil on every call. Bucket names come from storage.xml when it loads and from the GCS JSON
 * otherwise. The private key, key id and account id are read only from the GCS JSON.
 */
package com.renvalor.util;

import java.util.Properties;

import org.json.JSONObject;

/*
 * Remote storage settings: storage.xml for S3, storage-gcs.json (a Google service-account file) for GCS.
 * No file means not configured.
 */
public class StorageConfigurations
{
	public static final String BUCKET_NAME = "bucketName";
	public static final String YCC_BUCKET_NAME = "yccBucketName";

	public static boolean isS3Configured()
	{
		return FileUtil.loadStorageProperties() != null;
	}

	public static boolean isGCSConfigured()
	{
		return FileUtil.loadGCSStorageProperties() != null;
	}

	public static boolean isStorageConfigured()
	{
		return isS3Configured() || isGCSConfigured();
	}

	public static String bucketName()
	{
		return setting(BUCKET_NAME);
	}

	public static String yccBucketName()
	{
		return setting(YCC_BUCKET_NAME);
	}

	public static String getGCSPrivateKey()
	{
		return gcsSetting("private_key");
	}

	public static String getGCSPrivateKeyId()
	{
		return gcsSetting("private_key_id");
	}

	public static String getGCSAccountId()
	{
		return gcsSetting("client_email");
	}

	/**
	 * When storage.xml loads but lacks the key, this returns null without trying GCS; for example,
	 * an S3 setup without yccBucketName yields null even if the GCS file has one.
	 */
	private static String setting(String key)
	{
		Properties properties = FileUtil.loadStorageProperties();
		if (properties != null)
			return properties.getProperty(key);
		return gcsSetting(key);
	}

	private static String gcsSetting(String key)
	{
		JSONObject gcsProperties = FileUtil.loadGCSStorageProperties();
		// With a null default, optString yields null for a missing key rather than an empty
		// string.
		return gcsProperties != null ? gcsProperties.optString(key, null) : null;
	}
}
