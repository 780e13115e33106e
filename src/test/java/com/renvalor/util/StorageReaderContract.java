/*
 * Defines the tests every storage backend must pass, written once against StorageReader and
 * StorageWriter. A subclass supplies the two; each test stores objects through writer() by way of
 * put and checks them through reader(). All keys lie under root, so tests share BUCKET and
 * BUCKET_2 without seeing one another's objects.
 */
package com.renvalor.util;

import static com.renvalor.TestSettings.BUCKET;
import static com.renvalor.TestSettings.BUCKET_2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.Compressed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The calls of StorageReader, run against a backend's stand-in by S3StorageTest and GCSStorageTest
abstract class StorageReaderContract {

	/**
	 * Called anew at each use, so an implementation may return a fresh instance every time.
	 */
	abstract StorageReader reader();

	abstract StorageWriter writer();

	/**
	 * JUnit creates a new instance for each test by default, so every test gets its own UUID
	 * prefix, and reruns never meet old objects.
	 */
	final String root = "t-" + UUID.randomUUID();

	@TempDir
	Path dir;

	/**
	 * Writes the content to a temporary file and uploads it to key in BUCKET, failing the test if
	 * upload answers false. A key ending in "/" gives an empty folder marker.
	 */
	void put(String key, byte[] content) throws Exception {
		Path file = Files.createTempFile(dir, "up", ".bin");
		Files.write(file, content);
		assertTrue(writer().upload(BUCKET, key, file.toFile()));
	}

	@Test
	void readsPlainCompressedAndZippedObjects() throws Exception {
		put(root + "/gc.log", "one\ntwo\n".getBytes());
		put(root + "/gc.log.gz", Compressed.compress(ContentEncoding.GZ, "one\ntwo\n"));
		put(root + "/all.zip", Compressed.zip("a.log", "first\n", "b.log", "second\n"));

		assertEquals(List.of("one", "two"), reader().readStorageFileContents(BUCKET, root + "/gc.log"));
		assertEquals(List.of("one", "two"), reader().readStorageFileContents(BUCKET, root + "/gc.log.gz"));
		// With TRUE, each entry reads as its name followed by its lines, in archive order.
		assertEquals(List.of(List.of("a.log", "first"), List.of("b.log", "second")),
				reader().readStorageZipFileWithMultipleEntries(BUCKET, root + "/all.zip", Boolean.TRUE));

		Path local = dir.resolve("down/gc.log.gz");
		// The folder "down" does not exist yet. The object is saved compressed as stored, and the
		// local read below decompresses it.
		reader().downloadFile(BUCKET, root + "/gc.log.gz", local.toString());
		assertEquals(List.of("one", "two"), FileUtil.readFileContents(local.toString()));
	}

	@Test
	void listsFirstLevelAllMatchingAndByPrefix() throws Exception {
		put(root + "/logs/gc-1.log", "a".getBytes());
		put(root + "/logs/gc-2.log", "b".getBytes());
		put(root + "/logs/sub/thread.txt", "c".getBytes());

		// First level lists only the sub-prefix "sub/" with its trailing slash, not the two files
		// lying directly in logs.
		assertEquals(List.of(root + "/logs/sub/"), reader().listingsFirstLevel(BUCKET, root + "/logs"));
		// Sets are compared because listing order is not part of the contract.
		assertEquals(Set.of(root + "/logs/gc-1.log", root + "/logs/gc-2.log", root + "/logs/sub/thread.txt"),
				Set.copyOf(reader().listings(BUCKET, root + "/logs")));
		// "THREAD" matches thread.txt, so the name filter ignores case.
		assertEquals(Set.of(root + "/logs/sub/thread.txt"), Set.copyOf(reader().listingFiles(BUCKET, root + "/logs", "THREAD")));
		assertEquals(Set.of(root + "/logs/gc-1.log", root + "/logs/gc-2.log"), Set.copyOf(reader().listFromPrefixOnly(BUCKET, root + "/logs", "gc")));
		// An unknown prefix gives an empty list, not null.
		assertEquals(List.of(), reader().listings(BUCKET, root + "/none"));
	}

	@Test
	void answersWhetherObjectBucketAndFolderExist() throws Exception {
		put(root + "/here/gc.log", "a".getBytes());
		assertTrue(reader().doesObjectExist(BUCKET, root + "/here/gc.log"));
		assertFalse(reader().doesObjectExist(BUCKET, root + "/here/none.log"));
		assertTrue(reader().doesBucketExist(BUCKET));
		assertFalse(reader().doesBucketExist("renvalor-no-such-bucket"));
		assertTrue(reader().doesFolderExist(BUCKET, root + "/here"));
		assertFalse(reader().doesFolderExist(BUCKET, root + "/nowhere"));
	}

	@Test
	void findsTheMostRecentFolderAndFile() throws Exception {
		put(root + "/recent/a/", new byte[0]);
		put(root + "/recent/gc-old.log", "a".getBytes());
		// The objects are stored more than a second apart so their times differ even where stored
		// times keep only whole seconds.
		Thread.sleep(1100);
		put(root + "/recent/b/", new byte[0]);
		put(root + "/recent/gc-new.log", "b".getBytes());

		assertEquals(root + "/recent/b/", reader().mostRecentDir(BUCKET, root + "/recent"));
		assertEquals(root + "/recent/gc-new.log", reader().mostRecentFile(BUCKET, root + "/recent", "gc-"));
		assertNull(reader().mostRecentFile(BUCKET, root + "/recent", "heap"));
		// a newer folder marker is not a file
		Thread.sleep(1100);
		put(root + "/recent/c/", new byte[0]);
		// With a null prefix every file counts, but the newer marker c/ is passed over.
		assertEquals(root + "/recent/gc-new.log", reader().mostRecentFile(BUCKET, root + "/recent", null));
	}

	@Test
	void copiesWithinAndAcrossBucketsAndDeletes() throws Exception {
		put(root + "/src.log", "x".getBytes());
		reader().copyFile(BUCKET, root + "/src.log", root + "/copy.log");
		// The three-argument copy stays within BUCKET; the four-argument one writes into BUCKET_2.
		reader().copyFile(BUCKET, root + "/src.log", BUCKET_2, root + "/across.log");
		assertTrue(reader().doesObjectExist(BUCKET, root + "/copy.log"));
		assertEquals(List.of("x"), reader().readStorageFileContents(BUCKET_2, root + "/across.log"));

		reader().deleteFile(BUCKET, root + "/src.log");
		assertFalse(reader().doesObjectExist(BUCKET, root + "/src.log"));
		// An empty key is refused rather than deleting anything.
		assertThrows(IllegalArgumentException.class, () -> reader().deleteFile(BUCKET, ""));
	}

	@Test
	void aMissingObjectIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> reader().readStorageFileContents(BUCKET, root + "/missing.log"));
		assertThrows(IllegalArgumentException.class, () -> reader().getStorageInputStream(BUCKET, root + "/missing.log"));
		assertThrows(IllegalArgumentException.class, () -> reader().downloadFile(BUCKET, root + "/missing.log", dir.resolve("m").toString()));
		assertThrows(IllegalArgumentException.class, () -> reader().copyFile(BUCKET, root + "/missing.log", root + "/m2.log"));
		// A null key answers null, unlike a missing key, which throws.
		assertNull(reader().getStorageInputStream(BUCKET, null));
	}
}
