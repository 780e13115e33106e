package com.renvalor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvalor.Compressed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

	static final String TEXT = "2026-12-10T10:00:00 GC pause 12ms\n2026-12-10T10:00:01 GC pause 7ms\n";
	static final List<String> LINES = List.of("2026-12-10T10:00:00 GC pause 12ms", "2026-12-10T10:00:01 GC pause 7ms");

	@TempDir
	Path dir;

	@Test
	void readsTheLinesOfEachCompressedFormat() throws Exception {
		String[] extensions = {"zip", "gz", "xz", "Z", "lzma", "deflate", "sz", "lz4", "zst", "bz2", "tar", "tgz"};
		ContentEncoding[] encodings = ContentEncoding.values();
		for (int i = 0; i < encodings.length; i++) {
			Path file = dir.resolve("gc.log." + extensions[i]);
			Files.write(file, Compressed.compress(encodings[i], TEXT));
			assertEquals(LINES, FileUtil.readFileContents(file.toString()), extensions[i]);
		}
	}

	@Test
	void readsEveryEntryOfAZip() throws Exception {
		Path file = dir.resolve("logs.zip");
		Files.write(file, Compressed.zip("a.log", "first\n", "b.log", "second\nthird\n"));
		assertEquals(List.of("first", "second", "third"), FileUtil.readFileContents(file.toString()));
	}

	@Test
	void refusesAnUnsupportedCompressedFormat() throws Exception {
		Path file = dir.resolve("gc.log.7z");
		Files.write(file, new byte[] {'7', 'z', (byte) 0xBC, (byte) 0xAF});
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> FileUtil.readFileContents(file.toString()));
		assertEquals(FileUtil.COMPRESSED_FORMAT, e.getMessage());
	}
}
