/*
 * Pins how content encodings are named and recognised by header value and file extension, the AES
 * and Base64 round trip, and the charset fallback of UncompressedContentReader.
 */
package com.renvalor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class EncodingRulesTest {

	@Test
	void encodingsAreRecognisedByTheNamesClientsSend() {
		// fromType ignores case ("X-GZIP") and takes the names clients send. Unknown names and
		// null give null, and 7z belongs to ContentEncodingUnsupported instead.
		assertEquals(ContentEncoding.GZ, ContentEncoding.fromType("gzip"));
		assertEquals(ContentEncoding.GZ, ContentEncoding.fromType("X-GZIP"));
		assertEquals(ContentEncoding.ZSTD, ContentEncoding.fromType("zstd"));
		assertEquals(ContentEncoding.BZ2, ContentEncoding.fromType("bzip2"));
		assertNull(ContentEncoding.fromType("7z"));
		assertNull(ContentEncoding.fromType(null));
		assertNotNull(ContentEncodingUnsupported.fromType("7Z"));
		assertNull(ContentEncodingUnsupported.fromType("gz"));
	}

	@Test
	void encodingsAreRecognisedByExtensionWithTheUploadSuffix() {
		// The extension must end the name or be followed by an upload suffix of one or two dashes
		// and numbers. tgz and -decompressed do not count as GZ.
		assertTrue(ContentEncoding.GZ.isFileType("/tmp/gc.log.gz"));
		assertTrue(ContentEncoding.GZ.isFileType("gc.log.gz--10-5-3"));
		assertTrue(ContentEncoding.GZ.isFileType("gc.log.gz-10-5-3"));
		assertFalse(ContentEncoding.GZ.isFileType("gc.log.tgz"));
		assertFalse(ContentEncoding.GZ.isFileType("gc.log.gz-decompressed"));
		assertFalse(ContentEncoding.GZ.isFileType("gc.log"));
		// Z matches in upper case.
		assertTrue(ContentEncoding.Z.isFileType("gc.log.Z"));
	}

	@Test
	void aesOutputRoundTripsThroughBase64() {
		String encoded = CodecUtil.base64Encode(AESUtil.encrypt("api@key-123", "<AES_KEY_PLACEHOLDER>"));
		assertEquals("api@key-123", AESUtil.decrypt(CodecUtil.base64Decode(encoded), "<AES_KEY_PLACEHOLDER>"));
	}

	@Test
	void contentThatIsNotUtf8IsReadAsLatin1() throws Exception {
		// 0xE9 alone is not valid UTF-8, so the content is read as Latin-1, where that byte is é.
		// Lines split at "\n". The UTF-8 bytes of "café" are still read as UTF-8.
		byte[] latin1 = {'c', 'a', 'f', (byte) 0xE9, '\n', 'o', 'k'};
		assertEquals(List.of("café", "ok"), UncompressedContentReader.read(new ByteArrayInputStream(latin1)));
		assertEquals(List.of("café"), UncompressedContentReader.read(new ByteArrayInputStream("café".getBytes("UTF-8"))));
	}
}
