/*
 * Declares uploading a local file to a bucket path, with success reported as a boolean.
 */
package com.renvalor.util;

import java.io.File;

public interface StorageWriter
{
	public boolean upload(String bucketName, String storageFilePath, File file);
}
