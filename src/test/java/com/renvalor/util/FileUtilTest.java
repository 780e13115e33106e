/*
 * Exercises FileUtil on real files in a JUnit temporary folder. Each compressed form made by the
 * Compressed helper is written and read back as lines. The tests then cover archives with several
 * entries, truncated input, an extension that is not supported, and the write, archive, copy,
 * list, delete and name helpers. The format loops walk ContentEncoding.values() and pair each
 * constant with EXTENSIONS by index, so each file carries the extension named for its encoding.
 * The openFiles helper inspects this process's descriptors to prove that no file under the
 * temporary folder is left open.
 */
package com.renvalor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.Compressed;
import com.renvalor.framework.api.PayloadReaderOne;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

	static final String TEXT = "2026-12-10T10:00:00 GC pause 12ms\n2026-12-10T10:00:01 GC pause 7ms\n";
	/**
	 * Indexed in step with ContentEncoding.values(): the i-th extension belongs to the i-th
	 * constant. Adding or reordering a constant therefore needs the same change here; otherwise a
	 * loop names a file wrongly or runs past the array's end.
	 */
	static final String[] EXTENSIONS = {"zip", "gz", "xz", "Z", "lzma", "deflate", "sz", "lz4", "zst", "bz2", "tar", "tgz"};
	/**
	 * TEXT split at its line breaks, without the terminators; this is what readFileContents must
	 * return for every format.
	 */
	static final List<String> LINES = List.of("2026-12-10T10:00:00 GC pause 12ms", "2026-12-10T10:00:01 GC pause 7ms");

	/**
	 * JUnit gives each test a fresh folder and removes it afterwards, so files of one test never
	 * reach another.
	 */
	@TempDir
	Path dir;

	@Test
	void readsTheLinesOfEachCompressedFormat() throws Exception {
		ContentEncoding[] encodings = ContentEncoding.values();
		for (int i = 0; i < encodings.length; i++) {
			Path file = dir.resolve("gc.log." + EXTENSIONS[i]);
			Files.write(file, Compressed.compress(encodings[i], TEXT));
			// The extension is the failure message, so a failing assertion names the format that
			// broke.
			assertEquals(LINES, FileUtil.readFileContents(file.toString()), EXTENSIONS[i]);
		}
	}

	@Test
	void readsEveryEntryOfAZipAndATgz() throws Exception {
		Path file = dir.resolve("logs.zip");
		Files.write(file, Compressed.zip("a.log", "first\n", "b.log", "second\nthird\n"));
		// The lines of both entries come back as one list in archive order; "b.log" contributes
		// two of the three lines.
		assertEquals(List.of("first", "second", "third"), FileUtil.readFileContents(file.toString()));
		Path tgz = dir.resolve("logs.tgz");
		Files.write(tgz, Compressed.tgz("a.log", "first\n", "b.log", "second\nthird\n"));
		assertEquals(List.of("first", "second", "third"), FileUtil.readFileContents(tgz.toString()));
	}

	@Test
	void decompressesAZipWithFolderEntriesOrWithoutItsCentralDirectory() throws Exception {
		Path file = dir.resolve("logs.zip");
		// The first entry is a folder with no content; decompressFile is expected to hand back a
		// file holding only the one regular entry's text.
		Files.write(file, Compressed.zip("logs/", "", "logs/gc.log", "first\n"));
		assertEquals("first\n", Files.readString(FileUtil.decompressFile(file.toString()).toPath()));

		// cut at the central directory, which zip4j needs: the entries are then read one after the other
		byte[] zip = Compressed.zip("gc.log", "second\n");
		// In an end record with no archive comment (the last 22 bytes), the little-endian field at
		// length - 6 holds the offset where the central directory starts. Copying that many bytes
		// keeps only the local headers and data.
		int centralDirectory = ByteBuffer.wrap(zip, zip.length - 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		Path cut = dir.resolve("cut.zip");
		Files.write(cut, Arrays.copyOf(zip, centralDirectory));
		assertEquals("second\n", Files.readString(FileUtil.decompressFile(cut.toString()).toPath()));
	}

	// the files under the folder that this process holds open
	static List<Path> openFiles(Path folder) throws Exception {
		List<Path> open = new ArrayList<>();
		// The links under /proc point at resolved paths, so the folder is resolved too; a folder
		// reached through a symbolic link would otherwise never match startsWith.
		Path realFolder = folder.toRealPath();
		// Each entry here is a Linux symbolic link from a descriptor number to the file it has
		// open; the stream's own descriptor points into /proc, not under the folder.
		try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
			for (Path descriptor : descriptors) {
				// A descriptor listed can be closed before its link is read; that read throws and
				// the entry is skipped.
				try {
					Path target = Files.readSymbolicLink(descriptor);
					if (target.startsWith(realFolder)) {
						open.add(target);
					}
				} catch (IOException closedMeanwhile) {
				}
			}
		}
		return open;
	}

	@Test
	void noFileStaysOpenAfterAReadOrAFailedDecompression() throws Exception {
		ContentEncoding[] encodings = ContentEncoding.values();
		for (int i = 0; i < encodings.length; i++) {
			byte[] data = Compressed.compress(encodings[i], TEXT);
			Path cut = dir.resolve("cut.log." + EXTENSIONS[i]);
			// data.length / 2 keeps the first half of each compressed form, e.g. 40 of 80 bytes,
			// so every decoder meets the end of input partway through.
			Files.write(cut, Arrays.copyOf(data, data.length / 2));
			try {
				// Only IllegalArgumentException may escape here; any other exception fails the
				// test. decompressFile below has no catch at all, so a cut input must not make it
				// throw.
				FileUtil.readFileContents(cut.toString());
			} catch (IllegalArgumentException refused) {
			}
			FileUtil.decompressFile(cut.toString());
			try {
				// The same cut bytes are fed from memory, with output to a ".payload" file beside
				// them, which must also be closed after a failure.
				PayloadReaderOne.readBinaryPayload(encodings[i], new ByteArrayInputStream(Files.readAllBytes(cut)), new HttpUncompressUtilFile(cut + ".payload"));
			} catch (IllegalArgumentException refused) {
			}
		}
		Path tar = dir.resolve("gc.log.tar");
		Files.write(tar, Compressed.compress(ContentEncoding.TAR, TEXT));
		assertEquals(LINES, FileUtil.readFileContents(tar.toString()));
		Path zip = dir.resolve("logs.zip");
		Files.write(zip, Compressed.zip("a.log", "first\n", "b.log", "second\n"));
		assertTrue(FileUtil.isCompressedFileWithMultipleEntries(zip.toString()));
		assertEquals(2, FileUtil.readCompressedFileWithMultipleEntries(zip.toString()).size());
		// Even with the NO_CLOSE_STREAM argument, the check below still requires that no file
		// under the folder stays open.
		assertEquals(Boolean.TRUE, FileUtil.isBinaryFile(zip.toFile(), FileUtil.NO_CLOSE_STREAM));
		// Any path listed is a file under the temporary folder still held by this process, after
		// the failed reads and the successful tar, zip and binary checks alike.
		assertEquals(List.of(), openFiles(dir));
	}

	@Test
	void refusesAnUnsupportedCompressedFormat() throws Exception {
		Path file = dir.resolve("gc.log.7z");
		Files.write(file, new byte[] {'7', 'z', (byte) 0xBC, (byte) 0xAF});
		// The .7z file is refused with an IllegalArgumentException whose message is exactly
		// FileUtil.COMPRESSED_FORMAT.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> FileUtil.readFileContents(file.toString()));
		assertEquals(FileUtil.COMPRESSED_FORMAT, e.getMessage());
	}

	@Test
	void writesAppendsArchivesSharesZipsListsAndDeletes() throws Exception {
		String report = dir.resolve("out/report.txt").toString();
		// writeReport is expected to create the missing out folder; writeOrAppend then adds to the
		// existing file instead of replacing it, giving two lines.
		FileUtil.writeReport(report, "one\n");
		FileUtil.writeOrAppend(report, "two\n");
		assertEquals(List.of("one", "two"), FileUtil.readFileContents(report));
		assertEquals(Boolean.FALSE, FileUtil.isBinaryFile(new File(report)));
		Files.writeString(dir.resolve("utf8.log"), "GC pause 12ms \u2013 Müller\n");
		// Multi-byte UTF-8 text, here an en dash and an umlaut, must not be taken for binary,
		// while the bytes 0, 1, 2 below must be.
		assertEquals(Boolean.FALSE, FileUtil.isBinaryFile(dir.resolve("utf8.log").toFile()));

		String shared = FileUtil.copyFileToSharedDrive(report);
		String zip = dir.resolve("both.zip").toString();
		Files.writeString(dir.resolve("other.txt"), "three\n");
		FileUtil.compressFiles(zip, List.of(report, dir.resolve("other.txt").toString()));
		Files.write(dir.resolve("gc.bin"), new byte[] {0, 1, 2});
		assertEquals(Boolean.TRUE, FileUtil.isBinaryFile(dir.resolve("gc.bin").toFile()));
		// archiveFile moves the report: the returned path lies under ARCHIVED_DIR and the original
		// is gone. The shared copy taken before it still reads both lines.
		String archived = FileUtil.archiveFile(report);
		assertTrue(archived.contains(FileUtil.ARCHIVED_DIR) && new File(archived).exists() && !new File(report).exists());
		assertEquals(List.of("one", "two"), FileUtil.readFileContents(shared));
		// Each zip entry reads back as its own list of lines, in the order the files were given to
		// compressFiles.
		assertEquals(List.of(List.of("one", "two"), List.of("three")), FileUtil.readCompressedFileWithMultipleEntries(zip));

		List<String> files = new ArrayList<>();
		// The list is filled in place with full paths as strings, so the zip is found by its full
		// path.
		FileUtil.listFilesRecursively(dir.toString(), files);
		assertTrue(files.contains(zip), files.toString());
		FileUtil.delete(dir.resolve("out").toString());
		assertFalse(Files.exists(dir.resolve("out")));

		assertEquals("gc.log.gz", FileUtil.extractFileName("/a/b/gc.log.gz"));
		// removeFileExtension drops everything from the first dot, turning "gc.log.gz" into "gc".
		// trimFileExtension drops only the last extension, turning "/a/gc.log.gz" into
		// "/a/gc.log", and ignores a dot in a folder name, so "/a.b/gc" stays as it is.
		assertEquals("gc", FileUtil.removeFileExtension("gc.log.gz"));
		assertEquals("/a/gc.log", FileUtil.trimFileExtension("/a/gc.log.gz"));
		assertEquals("/a.b/gc", FileUtil.trimFileExtension("/a.b/gc"));

		// moved from another filesystem, where a rename cannot go
		Assumptions.assumeTrue(Files.isDirectory(Path.of("/dev/shm")));
		// /dev/shm is usually a separate tmpfs, so putting its file under the temporary folder
		// needs a copy rather than a rename. The assumption above skips only these last lines
		// where that folder is absent.
		Path elsewhere = Files.createTempFile(Path.of("/dev/shm"), "renvalor", ".log");
		Files.writeString(elsewhere, "moved\n");
		FileUtil.write(dir.resolve("moved/gc.log").toString(), elsewhere.toFile());
		assertEquals("moved\n", Files.readString(dir.resolve("moved/gc.log")));
	}
}
