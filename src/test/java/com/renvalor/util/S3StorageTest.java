/*
 * Runs the StorageReaderContract tests against S3Reader and S3Writer. It adds writer-only calls,
 * the choice of backend from configuration, and the example servlet storing its payload and graph
 * in the bucket. TestSettings.useS3 switches global configuration, so it is set before and reset
 * after every test; a test that switches it mid-way is undone by that reset.
 */
package com.renvalor.util;

import static com.renvalor.TestSettings.BUCKET;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.services.s3.AmazonS3;
import com.renvalor.TestSettings;
import com.renvalor.example.ExampleAnalysisServlet;
import com.renvalor.framework.api.PayloadReaderOne;
import com.renvalor.framework.entity.FileIdentifier;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

// S3Reader and S3Writer against s3rver, and the choice and use of remote storage by configuration
class S3StorageTest extends StorageReaderContract {

	@BeforeEach
	void s3() throws Exception {
		TestSettings.useS3(true);
	}

	@AfterEach
	void noS3() throws Exception {
		TestSettings.useS3(false);
	}

	@Override
	StorageReader reader() {
		return new S3Reader();
	}

	@Override
	StorageWriter writer() {
		return new S3Writer();
	}

	@Test
	void writerUploadsStreamsAndImagesAndArchives() throws Exception {
		S3Writer writer = new S3Writer();
		// Uploading from a stream answers true on success. The second call also sets a content
		// type, which is kept as object metadata and read back below.
		assertTrue(writer.upload(BUCKET, root + "/stream.log", new ByteArrayInputStream("s1\ns2\n".getBytes())));
		assertTrue(writer.upload(BUCKET, root + "/graph.svg", new ByteArrayInputStream("<svg/>".getBytes()), "image/svg+xml"));
		assertEquals(List.of("s1", "s2"), reader().readStorageFileContents(BUCKET, root + "/stream.log"));
		assertEquals("image/svg+xml", S3ClientFactory.withEndPointURL().getObjectMetadata(BUCKET, root + "/graph.svg").getContentType());
		// a stream that has more than it says is available without blocking
		assertTrue(writer.upload(BUCKET, root + "/joined.log", new SequenceInputStream(new ByteArrayInputStream("j1\n".getBytes()),
				new ByteArrayInputStream("j2\n".getBytes()))));
		// SequenceInputStream.available() reports only the current inner stream, here the three
		// bytes of "j1\n". Both lines arrive only if upload reads to the end rather than sizing
		// itself by available().
		assertEquals(List.of("j1", "j2"), reader().readStorageFileContents(BUCKET, root + "/joined.log"));

		// The object is downloaded into a local file under ARCHIVED_DIR, which is returned.
		File archived = writer.archiveStorageFile(root + "/stream.log", BUCKET);
		assertEquals("s1\ns2\n", Files.readString(archived.toPath()));
		assertTrue(archived.getPath().contains(FileUtil.ARCHIVED_DIR));
	}

	@Test
	void writerCreatesAndDeletesFolders() {
		S3Writer writer = new S3Writer();
		// The folder is created under the "ycrash/" prefix, which the later calls must include.
		assertTrue(writer.createEmptyFolder(root, BUCKET));
		assertTrue(reader().doesFolderExist(BUCKET, "ycrash/" + root));
		// more objects than one listing answers
		AmazonS3 s3 = S3ClientFactory.withEndPointURL();
		// 1001 objects exceed S3's 1000 keys per listing page and per batch delete, so
		// deleteFolder succeeds only if it goes past the first 1000.
		for (int i = 0; i <= 1000; i++) {
			s3.putObject(BUCKET, "ycrash/" + root + "/f-" + i, "");
		}
		assertTrue(writer.deleteFolder("ycrash/" + root, BUCKET));
		assertFalse(reader().doesFolderExist(BUCKET, "ycrash/" + root));
	}

	@Test
	void createBucketCreatesItButS3rverRefusesThePolicy() {
		String bucket = "renvalor-new-" + System.nanoTime();
		// s3rver keeps no bucket policies: the bucket is made, then setBucketPolicy fails and createBucket answers false
		assertFalse(new S3Writer().createBucket(bucket));
		assertTrue(reader().doesBucketExist(bucket));
	}

	@Test
	void storageIsChosenByConfiguration() throws Exception {
		assertTrue(StorageUtil.getReader() instanceof S3Reader);
		assertTrue(StorageUtil.getWriter() instanceof S3Writer);
		TestSettings.useS3(false);
		// Switching the setting changes the next lookups to GCS, so the backend is chosen on each
		// call rather than once.
		assertTrue(StorageUtil.getReader() instanceof GCSReader);
		assertTrue(StorageUtil.getWriter() instanceof GCSWriter);
	}

	@Test
	void apiServletMovesThePayloadAndGraphsIntoTheBucket() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/analyze");
		request.addHeader("apiKey", "demo");
		request.setContent("l1\nl2\n".getBytes());
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ExampleAnalysisServlet().doProcess(request, response);
		String key = new JSONObject(response.getContentAsString()).getString("filePath");
		// The servlet answers JSON whose filePath is an S3 key holding the request body.
		assertTrue(StorageUtil.isS3FilePath(key), key);
		assertEquals(List.of("l1", "l2"), reader().readStorageFileContents(BUCKET, key));

		FileIdentifier graph = new ExampleAnalysisServlet().writeGraphToFileSystem("<svg/>", BUCKET, new MockHttpServletRequest(), "-gc.svg",
				PayloadReaderOne.Mode.WRITE_TO_DISK_THEN_READ_TO_MEMORY);
		// The graph's key starts with "archived/" and ends with the suffix passed in.
		assertTrue(graph.getPath().startsWith("archived/") && graph.getPath().endsWith("-gc.svg"), graph.getPath());
		assertEquals(List.of("<svg/>"), reader().readStorageFileContents(BUCKET, graph.getPath()));
	}
}
