/*
 * Builds a new AmazonS3 client on each call from the storage properties, using static credentials,
 * path-style access and unchunked payload signing. The client targets a custom endpoint when
 * endPointURL is set, and the AWS region otherwise.
 */
package com.renvalor.util;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

import java.util.Properties;

/*
 * The S3 client of storage.xml: accessKey, secretKey, endPointURL and region.
 */
public class S3ClientFactory
{
	public static AmazonS3 withEndPointURL()
	{
		Properties properties = FileUtil.loadStorageProperties();
		if (properties == null)
			throw new IllegalStateException("No storage configuration is present");

		BasicAWSCredentials credentials = new BasicAWSCredentials(properties.getProperty("accessKey"), properties.getProperty("secretKey"));
		// Path-style addressing puts the bucket in the URL path, as endpoint/bucket/key, rather
		// than in the host name, so one endpoint host serves every bucket.
		AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard()
				.withCredentials(new AWSStaticCredentialsProvider(credentials))
				.withPathStyleAccessEnabled(Boolean.TRUE)
				// over plain http (an S3-compatible store) the payload is signed whole, not as aws-chunked
				.withChunkedEncodingDisabled(Boolean.TRUE);

		// The region defaults to us-east-1, and with a custom endpoint it serves only as the
		// signing region.
		String region = properties.getProperty("region", "us-east-1");
		String endPointURL = properties.getProperty("endPointURL");
		// A blank endPointURL counts as absent, so the client then goes to AWS in that region.
		if (StringUtil.isValid(endPointURL))
			builder.withEndpointConfiguration(new EndpointConfiguration(endPointURL, region));
		else
			builder.withRegion(region);

		return builder.build();
	}
}
