/*
 * Turns a stream fetched from remote storage into lines. readStorageFileContents picks a
 * ContentEncoding from the path's extension, uncompresses the stream through PayloadReaderOne with
 * HttpUncompressUtilMemory, and passes the bytes to UncompressedContentReader.
 * readZipFileWithMultipleEntries instead returns one list of lines for each file inside a zip.
 * Both close the given stream, and both log any failure and rethrow it as an
 * IllegalArgumentException carrying FAILED_TO_READ.
 */
package com.renvalor.util;

import com.renvalor.framework.api.PayloadReaderOne;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Reads the lines of an object of the remote storage, uncompressed first when its path names a compressed format.
 */
public class StorageFileReadHelper
{
	private static final Logger s_logger = LogManager.getLogger(StorageFileReadHelper.class);

	public static final String FAILED_TO_READ = "Failed to read from the storage!";

	public static List<String> readStorageFileContents(String filePath, InputStream is)
	{
		try (InputStream iStream = is)
		{
			ContentEncoding contentEncoding = null;
			// gc.log.gz--10-5-3 picks GZ, and a.tar.gz also picks GZ rather than TGZ, because its
			// extension is only gz.
			for (ContentEncoding encoding : ContentEncoding.values())
			{
				if (encoding.isFileType(filePath))
					contentEncoding = encoding;
			}
			// A path with no compressed extension, such as gc.log, is read as plain text straight
			// from the stream.
			if (contentEncoding == null)
				return UncompressedContentReader.read(iStream);

			// The whole uncompressed payload is held in memory before it is split into lines.
			byte[] uncompressed = PayloadReaderOne.readBinaryPayload(contentEncoding, iStream, new HttpUncompressUtilMemory());
			return UncompressedContentReader.read(new ByteArrayInputStream(uncompressed));
		}
		catch (Exception e)
		{
			s_logger.error("Failed to read the storage file " + filePath + " - " + ExceptionUtil.getDetails(e));
			throw new IllegalArgumentException(FAILED_TO_READ);
		}
	}

	/**
	 * When readEntriesWithFileNames is true, each entry's list starts with the entry name, so
	 * a.log with two lines gives [a.log, line1, line2]; a null flag counts as false.
	 */
	public static List<List<String>> readZipFileWithMultipleEntries(String filePath, InputStream is, Boolean readEntriesWithFileNames)
	{
		List<List<String>> allContents = new ArrayList<>();
		try (ZipInputStream zis = new ZipInputStream(is))
		{
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null)
			{
				// Directory entries carry no content and add no list.
				if (entry.isDirectory())
					continue;

				List<String> lines = new ArrayList<>();
				if (Boolean.TRUE.equals(readEntriesWithFileNames))
					lines.add(entry.getName());
				// zis yields only the current entry's bytes until getNextEntry moves on to the
				// next entry.
				lines.addAll(UncompressedContentReader.read(zis));
				allContents.add(lines);
			}
		}
		catch (Exception e)
		{
			s_logger.error("Failed to read the zip entries of " + filePath + " - " + ExceptionUtil.getDetails(e));
			// A failure partway through the archive discards the lists that were already read.
			throw new IllegalArgumentException(FAILED_TO_READ);
		}
		return allContents;
	}
}
