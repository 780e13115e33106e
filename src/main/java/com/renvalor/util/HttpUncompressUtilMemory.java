/*
 * Has one method per ContentEncoding format. Each method wraps the request stream in the matching
 * decoder and drains it into a buffer from MemorySizeValidator.newBoundedBuffer(true).
 * Single-stream formats go through readAll. Zip, tar and tgz instead walk their entries and append
 * the bytes of every non-directory entry to one buffer, so an archive of several files comes back
 * as one concatenated byte array with no separator. Each decoder is closed after reading, and that
 * also closes the request stream it wraps.
 */
package com.renvalor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.deflate.DeflateCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorInputStream;
import org.apache.commons.compress.compressors.lzma.LZMACompressorInputStream;
import org.apache.commons.compress.compressors.snappy.FramedSnappyCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;
import org.apache.commons.compress.compressors.z.ZCompressorInputStream;
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorInputStream;

/*
 * Uncompresses the payload into memory and returns its bytes (PayloadReaderOne, mode READ_TO_MEMORY),
 * refusing with the memory limit error as soon as they do not fit.
 */
public class HttpUncompressUtilMemory implements HttpUncompressUtil
{
	@Override
	public byte[] uncompressZip(InputStream iStream) throws IOException
	{
		// The buffer comes from MemorySizeValidator, so an oversized archive fails while it is
		// being copied, not after.
		ByteArrayOutputStream out = MemorySizeValidator.newBoundedBuffer(true);
		try (ZipInputStream zis = new ZipInputStream(iStream))
		{
			LocalFileHeader localFileHeader;
			while ((localFileHeader = zis.getNextEntry()) != null)
			{
				// Directory entries carry no bytes. File entries are appended in archive order,
				// e.g. a.log then b.log come back as one text.
				if (!localFileHeader.isDirectory())
					zis.transferTo(out);
			}
		}
		return out.toByteArray();
	}

	@Override
	public byte[] uncompressGZ(InputStream iStream) throws IOException
	{
		// The JDK's GZIPInputStream reads concatenated gzip members as one continuous stream.
		return readAll(new GZIPInputStream(iStream));
	}

	@Override
	public byte[] uncompressXZ(InputStream iStream) throws IOException
	{
		return readAll(new XZCompressorInputStream(iStream));
	}

	@Override
	public byte[] uncompressZ(InputStream iStream) throws IOException
	{
		return readAll(new ZCompressorInputStream(iStream));
	}

	@Override
	public byte[] uncompressLZMA(InputStream iStream) throws IOException
	{
		return readAll(new LZMACompressorInputStream(iStream));
	}

	@Override
	public byte[] uncompressDEFLATE(InputStream iStream) throws IOException
	{
		return readAll(new DeflateCompressorInputStream(iStream));
	}

	@Override
	public byte[] uncompressSZ(InputStream iStream) throws IOException
	{
		return readAll(new FramedSnappyCompressorInputStream(iStream));
	}

	@Override
	public byte[] uncompressLZ4(InputStream iStream) throws IOException
	{
		return readAll(new FramedLZ4CompressorInputStream(iStream));
	}

	@Override
	public byte[] uncompressZSTD(InputStream iStream) throws IOException
	{
		return readAll(new ZstdCompressorInputStream(iStream));
	}

	@Override
	public byte[] uncompressBZ2(InputStream iStream) throws IOException
	{
		return readAll(new BZip2CompressorInputStream(iStream));
	}

	@Override
	public byte[] uncompressTAR(InputStream iStream) throws IOException
	{
		return readTar(new TarArchiveInputStream(iStream));
	}

	@Override
	public byte[] uncompressTGZ(InputStream iStream) throws IOException
	{
		// A tgz is a tar inside gzip. The gzip layer is peeled first, and the tar walk is shared
		// with uncompressTAR.
		return readTar(new TarArchiveInputStream(new GzipCompressorInputStream(iStream)));
	}

	private static byte[] readTar(TarArchiveInputStream tis) throws IOException
	{
		ByteArrayOutputStream out = MemorySizeValidator.newBoundedBuffer(true);
		// Closing the tar stream also closes the gzip and request streams beneath it, on success
		// and on failure.
		try (tis)
		{
			TarArchiveEntry entry;
			while ((entry = tis.getNextEntry()) != null)
			{
				if (!entry.isDirectory())
					tis.transferTo(out);
			}
		}
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = MemorySizeValidator.newBoundedBuffer(true);
		try (in)
		{
			// Copies until end of stream. The bounded buffer is what stops it early when the limit
			// is hit.
			in.transferTo(out);
		}
		return out.toByteArray();
	}
}
