/*
 * Declares one method for each ContentEncoding constant. Each method takes the compressed stream
 * and returns all the uncompressed bytes as a single array. StorageFileReadHelper passes an
 * HttpUncompressUtilMemory implementation of it to PayloadReaderOne.
 */
package com.renvalor.util;

import java.io.IOException;
import java.io.InputStream;

/*
 * Uncompresses a payload in one of the twelve formats of ContentEncoding.
 */
public interface HttpUncompressUtil
{
	byte[] uncompressZip(InputStream iStream) throws IOException;

	byte[] uncompressGZ(InputStream iStream) throws IOException;

	byte[] uncompressXZ(InputStream iStream) throws IOException;

	byte[] uncompressZ(InputStream iStream) throws IOException;

	byte[] uncompressLZMA(InputStream iStream) throws IOException;

	byte[] uncompressDEFLATE(InputStream iStream) throws IOException;

	/**
	 * This method handles SNAPPY, whose file extension is sz.
	 */
	byte[] uncompressSZ(InputStream iStream) throws IOException;

	byte[] uncompressLZ4(InputStream iStream) throws IOException;

	byte[] uncompressZSTD(InputStream iStream) throws IOException;

	byte[] uncompressBZ2(InputStream iStream) throws IOException;

	byte[] uncompressTAR(InputStream iStream) throws IOException;

	/**
	 * This method handles TGZ, a tar inside gzip.
	 */
	byte[] uncompressTGZ(InputStream iStream) throws IOException;
}
