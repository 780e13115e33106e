package com.renvalor.util;

import static com.renvalor.TestSettings.BUCKET;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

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
		String[] jwt = GCSClientFactory.generateGCSToken().split("\\.");
		assertEquals(3, jwt.length);
		JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1])));
		assertEquals(StorageConfigurations.getGCSAccountId(), claims.getString("iss"));
		assertTrue(new GCSReader().doesBucketExist(BUCKET));
	}
}
