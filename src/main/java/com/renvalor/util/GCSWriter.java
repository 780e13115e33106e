/*
 * Uploads a local file to a Google Cloud Storage bucket through the JSON API's simple media
 * upload, with a bearer token from GCSClientFactory. It reports the outcome as a boolean instead
 * of throwing.
 */
package com.renvalor.util;

import com.renvalor.framework.connector.HTTPConnector;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GCSWriter implements StorageWriter
{
	private static final Logger s_logger = LogManager.getLogger(GCSWriter.class);

	@Override
	public boolean upload(String bucketName, String storageFilePath, File file)
	{
		try
		{
			s_logger.info("upload API invoked. Bucket - " + bucketName + ", File Path - " + storageFilePath);

			// The object name is URL-encoded, so logs/gc.log is sent as logs%2Fgc.log and stored
			// under the name logs/gc.log.
			String endpoint = GCSReader.GCS_HOST + "/upload/storage/v1/b/" + bucketName + "/o?uploadType=media&name="
					+ URLEncoder.encode(storageFilePath, "UTF-8");

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Bearer " + GCSClientFactory.generateGCSToken());

			// The whole file is read into memory and sent as a single request body.
			HTTPConnector.postRequest(endpoint, Files.readAllBytes(file.toPath()), GCSReader.OCTET_STREAM_CONTENT_TYPE, headers);
			s_logger.info("Stored: " + storageFilePath);
			return Boolean.TRUE;
		}
		catch (Exception e)
		{
			// Any failure, including a non-2xx status reported by HTTPConnector, is logged and
			// turned into false.
			s_logger.error("Failed to upload the location: " + storageFilePath + ", bucket: " + bucketName + ", due to: " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}
}
