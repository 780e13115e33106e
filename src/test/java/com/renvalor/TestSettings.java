package com.renvalor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

// Writes or removes the settings files where the code looks for them in the tests' uploadDir (and working) folder
public class TestSettings {

	public static final String BUCKET = "renvalor-test";
	public static final String BUCKET_2 = "renvalor-test-2";

	/**
	 * Points the S3 client at a local s3rver on port 4568 with two buckets.
	 */
	public static final String S3_STORAGE_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
			+ "<entry key=\"accessKey\">S3RVER</entry>\n<entry key=\"secretKey\">S3RVER</entry>\n"
			+ "<entry key=\"endPointURL\">http://127.0.0.1:4568</entry>\n<entry key=\"region\">us-east-1</entry>\n"
			+ "<entry key=\"bucketName\">" + BUCKET + "</entry>\n<entry key=\"yccBucketName\">" + BUCKET_2 + "</entry>\n</properties>\n";

	public static Path file(String name) {
		// The uploadDir system property must be set; Paths.get throws on null.
		return Paths.get(System.getProperty("uploadDir"), name);
	}

	public static void write(String name, String content) throws Exception {
		// The folders are created first, so writing works on a fresh uploadDir.
		Files.createDirectories(file(name).getParent());
		Files.writeString(file(name), content);
	}

	public static void remove(String name) throws Exception {
		Files.deleteIfExists(file(name));
	}

	// S3 on s3rver when on; otherwise only the GCS service-account file of the test classpath is there
	public static void useS3(boolean on) throws Exception {
		if (on) {
			write("storage.xml", S3_STORAGE_XML);
		} else {
			// Without storage.xml the code has no S3 settings to use.
			remove("storage.xml");
		}
	}
}
