/*
 * Runs every StorageReaderContract test against GCSReader and GCSWriter. It adds checks specific
 * to this backend: the signed token, names that need escaping, listings past one page, and copies
 * that need several rewrite calls.
 */
package com.renvalor.util;

import static com.renvalor.TestSettings.BUCKET;
import static com.renvalor.TestSettings.BUCKET_2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

// GCSReader and GCSWriter against the GCS stand-in of stubs/gcs (gcsHost is set by the pom)
class GCSStorageTest extends StorageReaderContract {

	@Override
	StorageReader reader() {
		return new GCSReader();
	}

	@Override
	StorageWriter writer() {
		return new GCSWriter();
	}

	@Test
	void tokenIsSignedWithTheServiceAccountKey() {
		// A JWT has three dot-separated parts; the middle one, the claims, is URL-safe Base64,
		// which Java decodes without padding.
		String[] jwt = GCSClientFactory.generateGCSToken().split("\\.");
		assertEquals(3, jwt.length);
		JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1])));
		assertEquals(StorageConfigurations.getGCSAccountId(), claims.getString("iss"));
		assertTrue(new GCSReader().doesBucketExist(BUCKET));
	}

	@Test
	void keysWithSpacesAndSignsAreFoundAndListed() throws Exception {
		String folder = root + "/a b&c+d#e";
		put(folder + "/gc 1.log", "x\n".getBytes());
		assertEquals(List.of("x"), reader().readStorageFileContents(BUCKET, folder + "/gc 1.log"));
		assertTrue(reader().doesObjectExist(BUCKET, folder + "/gc 1.log"));
		assertEquals(List.of(folder + "/gc 1.log"), reader().listings(BUCKET, folder));
		assertTrue(reader().doesFolderExist(BUCKET, folder));
		// "a b" is a leading part of "a b&c+d#e" but not a whole folder name, so it does not count
		// as a folder.
		assertFalse(reader().doesFolderExist(BUCKET, root + "/a b"));
	}

	@Test
	void listingsGoOnPastTheFirstPageAndLongCopiesAreFinished() throws Exception {
		for (int i = 0; i <= 1000; i++) {
			put(root + "/many/f-" + String.format("%04d", i), new byte[0]);
		}
		assertEquals(1001, reader().listings(BUCKET, root + "/many").size());
		assertEquals(List.of(root + "/many/f-1000"), reader().listFromPrefixOnly(BUCKET, root + "/many", "f-1000"));
		assertEquals(root + "/many/f-1000", reader().mostRecentFile(BUCKET, root + "/many", "f-1000"));

		// the stand-in, as the service, rewrites a big object in more than one call
		put(root + "/big.bin", new byte[3 << 20]);
		// 3 << 20 is 3 MiB. At 1 MiB a call, the server answers done=false at 1 and 2 MiB and
		// copies only on the third call, so copyFile must repeat the rewrite until done.
		reader().copyFile(BUCKET, root + "/big.bin", BUCKET_2, root + "/big.bin");
		assertEquals(3 << 20, reader().getStorageInputStream(BUCKET_2, root + "/big.bin").readAllBytes().length);
	}
}
