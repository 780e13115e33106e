/*
 * Produces a text's bytes in each ContentEncoding format so tests can feed real payloads to the
 * decoders. Single-stream formats write the text's UTF-8 bytes through the matching output stream
 * into a shared buffer. ZIP, TAR, TGZ and Z are built by helpers and returned directly. zip and
 * tgz take alternating names and texts to build archives with several entries. The single-entry
 * tar and zip paths name their entry gc.log.
 */
package com.renvalor;

import com.renvalor.util.ContentEncoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.deflate.DeflateCompressorOutputStream;
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorOutputStream;
import org.apache.commons.compress.compressors.lzma.LZMACompressorOutputStream;
import org.apache.commons.compress.compressors.snappy.FramedSnappyCompressorOutputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorOutputStream;

// Test data: a text compressed in each format that the code reads
public class Compressed {

	public static byte[] compress(ContentEncoding encoding, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Cases that return never touch out. Cases that break rely on close having written the
		// compressor's trailer into out before toByteArray.
		switch (encoding) {
			case ZIP: return zip("gc.log", text);
			case Z: return unixCompress(bytes);
			case TAR: return tar(bytes);
			// The tar is built whole and then gzipped, the reverse of the order in which
			// uncompressTGZ peels it.
			case TGZ: close(new GZIPOutputStream(out), tar(bytes)); return out.toByteArray();
			case GZ: close(new GZIPOutputStream(out), bytes); break;
			case XZ: close(new XZCompressorOutputStream(out), bytes); break;
			case LZMA: close(new LZMACompressorOutputStream(out), bytes); break;
			case DEFLATE: close(new DeflateCompressorOutputStream(out), bytes); break;
			case SNAPPY: close(new FramedSnappyCompressorOutputStream(out), bytes); break;
			case LZ4: close(new FramedLZ4CompressorOutputStream(out), bytes); break;
			case ZSTD: close(new ZstdCompressorOutputStream(out), bytes); break;
			case BZ2: close(new BZip2CompressorOutputStream(out), bytes); break;
		}
		return out.toByteArray();
	}

	// A zip of the given entries: name, text, name, text, ...
	public static byte[] zip(String... namesAndTexts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(out)) {
			// Reads two items at a time; an odd count makes namesAndTexts[i + 1] throw
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zos.putNextEntry(new ZipEntry(namesAndTexts[i]));
				zos.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				zos.closeEntry();
			}
		}
		return out.toByteArray();
	}

	// A tgz of the given entries: name, text, name, text, ...
	public static byte[] tgz(String... namesAndTexts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (TarArchiveOutputStream tos = new TarArchiveOutputStream(new GZIPOutputStream(out))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				byte[] bytes = namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
				TarArchiveEntry entry = new TarArchiveEntry(namesAndTexts[i]);
				// The tar header holds the size before the data, so it must be the byte count, not
				// the char count; "é" is 2 bytes.
				entry.setSize(bytes.length);
				tos.putArchiveEntry(entry);
				tos.write(bytes);
				tos.closeArchiveEntry();
			}
		}
		return out.toByteArray();
	}

	private static byte[] tar(byte[] bytes) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (TarArchiveOutputStream tos = new TarArchiveOutputStream(out)) {
			TarArchiveEntry entry = new TarArchiveEntry("gc.log");
			entry.setSize(bytes.length);
			tos.putArchiveEntry(entry);
			tos.write(bytes);
			tos.closeArchiveEntry();
		}
		return out.toByteArray();
	}

	// Unix compress (.Z) with every byte sent as a literal 9 bit code: valid LZW for short texts
	private static byte[] unixCompress(byte[] bytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x1F);
		out.write(0x9D);
		out.write(0x90);
		int buffer = 0;
		int bits = 0;
		for (byte b : bytes) {
			// Codes are packed low bits first, each above the bits still pending. For example, 'a'
			// (0x61) gives 9 bits, one byte 0x61 goes out, and 1 zero bit waits for the next code.
			buffer |= (b & 0xFF) << bits;
			bits += 9;
			while (bits >= 8) {
				out.write(buffer & 0xFF);
				buffer >>>= 8;
				bits -= 8;
			}
		}
		// Writes the last partial byte, with its unused high bits left at zero.
		if (bits > 0) {
			out.write(buffer & 0xFF);
		}
		return out.toByteArray();
	}

	private static void close(OutputStream os, byte[] bytes) throws IOException {
		// Closing, not just flushing, makes each compressor write its footer; without it the
		// output would be cut short.
		try (os) {
			os.write(bytes);
		}
	}
}
