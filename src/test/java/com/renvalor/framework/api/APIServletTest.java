/*
 * Drives the example analysis servlet through doProcess with Spring mock requests and reads back
 * the answer, whose "lines" field counts the lines of the posted GC log. Each test builds a
 * request with post or location, runs it on a fresh Api through call, and checks the answer body.
 * Api fixes the payload read mode and turns S3 uploads off. System properties such as tightSecure,
 * appOffering and the location hosts setting, as well as MemorySizeValidator's limit, are global
 * to the JVM, so every test that sets one restores it in finally.
 */
package com.renvalor.framework.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.Compressed;
import com.renvalor.example.ExampleAnalysisServlet;
import com.renvalor.util.AESUtil;
import com.renvalor.util.CodecUtil;
import com.renvalor.util.ContentEncoding;
import com.renvalor.util.MemorySizeValidator;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class APIServletTest {

	/**
	 * Two lines of 14 and 13 characters, 27 bytes in all, the size quoted by the memory-limit
	 * messages below.
	 */
	static final String LOG = "GC pause 12ms\nGC pause 7ms\n";

	// The example API, kept from uploading so that the stored path stays local
	static class Api extends ExampleAnalysisServlet {
		/**
		 * Tests that need another way of reading the payload change this field on their own
		 * instance; readMode hands it to the servlet.
		 */
		PayloadReaderOne.Mode mode = PayloadReaderOne.Mode.WRITE_TO_DISK_THEN_READ_TO_MEMORY;

		@Override
		protected PayloadReaderOne.Mode readMode() {
			return mode;
		}

		@Override
		public boolean canUploadToS3() {
			return false;
		}
	}

	/**
	 * JUnit's temporary folder lies outside uploadDir, which the local-path rule below depends on.
	 */
	@TempDir
	Path dir;

	/**
	 * The demo API key in the header lets requests pass authorization. A null body is used by
	 * location requests, whose content comes from the location parameter.
	 */
	static MockHttpServletRequest post(byte[] body) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/analyze");
		request.addHeader("apiKey", "demo");
		request.setContent(body);
		return request;
	}

	/**
	 * Returns the response body whatever its status, so refusals are checked by their text.
	 */
	static String call(APIServlet api, MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		api.doProcess(request, response);
		return response.getContentAsString();
	}

	static int lines(String answer) {
		return new JSONObject(answer).getInt("lines");
	}

	@Test
	void plainBodyIsAnsweredInJsonAndInXml() throws Exception {
		// With no accept choice the answer is JSON; the accept parameter set to xml switches it to
		// an analysis element.
		assertEquals(2, lines(call(new Api(), post(LOG.getBytes()))));

		MockHttpServletRequest request = post(LOG.getBytes());
		request.addParameter("accept", "xml");
		String xml = call(new Api(), request);
		assertTrue(xml.startsWith("<analysis>") && xml.contains("<lines>2</lines>"), xml);
	}

	@Test
	void eachEncodingIsReadWhenNamedByHeaderParameterOrRawFileName() throws Exception {
		// The extensions line up with ContentEncoding.values() by index, so this array must follow
		// the enum's declaration order. i % 3 rotates how the encoding is named. Indexes 0, 3, 6
		// and 9 use the header, and 1, 4, 7 and 10 the parameter. Indexes 2, 5, 8 and 11 use only
		// a rawFileName suffix, for example "gc.log.xz" for i = 2.
		String[] extensions = {"zip", "gz", "xz", "Z", "lzma", "deflate", "sz", "lz4", "zst", "bz2", "tar", "tgz"};
		for (int i = 0; i < extensions.length; i++) {
			MockHttpServletRequest request = post(Compressed.compress(ContentEncoding.values()[i], LOG));
			if (i % 3 == 0) {
				request.addHeader("Content-Encoding", extensions[i]);
			} else if (i % 3 == 1) {
				request.addParameter("Content-Encoding", extensions[i]);
			} else {
				request.addParameter("rawFileName", "gc.log." + extensions[i]);
			}
			assertEquals(2, lines(call(new Api(), request)), extensions[i]);
		}
	}

	static MockHttpServletRequest location(String location) {
		MockHttpServletRequest request = post(null);
		request.addParameter("location", location);
		return request;
	}

	@Test
	void locationIsReadFromALocalPathAndFromAUrlWithItsHeaders() throws Exception {
		// A compressed file inside uploadDir is read and decompressed by its name.
		Path gz = Path.of(System.getProperty("uploadDir"), "gc.log.gz");
		Files.write(gz, Compressed.compress(ContentEncoding.GZ, LOG));
		assertEquals(2, lines(call(new Api(), location(gz.toString()))));
		// a local path outside the upload folder is not read
		Files.write(dir.resolve("gc.log"), LOG.getBytes());
		assertTrue(call(new Api(), location(dir.resolve("gc.log").toString())).contains(PayloadReaderOne.NO_DATA_IN_LOCATION), dir.toString());

		// Port 0 lets the system pick a free port. The handler records the X-Token header it
		// received, in an array so the lambda can write it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] token = new String[1];
		server.createContext("/gc.log", exchange -> {
			token[0] = exchange.getRequestHeaders().getFirst("X-Token");
			exchange.sendResponseHeaders(200, LOG.length());
			exchange.getResponseBody().write(LOG.getBytes());
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gc.log";
		try {
			// this machine's addresses are fetched only when the setting names the host
			assertTrue(call(new Api(), location(url)).contains(PayloadReaderOne.NO_DATA_IN_LOCATION));
			// No request reached the server, so no token was recorded.
			assertNull(token[0]);
			// Naming the loopback address in this setting is what allows the fetch that follows.
			System.setProperty(PayloadReaderOne.LOCATION_HOSTS, "127.0.0.1");
			MockHttpServletRequest remote = location(url);
			// A header with the location- prefix is expected to reach the server without the
			// prefix, as X-Token with the same value.
			remote.addHeader("location-X-Token", "secret");
			HttpURLConnection.setFollowRedirects(false); // as another part of the JVM may have set it
			assertEquals(2, lines(call(new Api(), remote)));
			assertEquals("secret", token[0]);
			// The servlet leaves the JVM-wide follow-redirects setting as it found it.
			assertFalse(HttpURLConnection.getFollowRedirects());
		} finally {
			// True is the JDK's default for this setting.
			HttpURLConnection.setFollowRedirects(true);
			System.clearProperty(PayloadReaderOne.LOCATION_HOSTS);
			server.stop(0);
		}
	}

	@Test
	void unsupportedEncodingAndEmptyBodyAreRefused() throws Exception {
		// 7z named in the header is recognised as a known but unsupported format and answered with
		// that message.
		MockHttpServletRequest sevenZ = post(new byte[] {'7', 'z'});
		sevenZ.addHeader("Content-Encoding", "7z");
		assertTrue(call(new Api(), sevenZ).contains("7z content-encoding format is not supported yet"));

		// An empty body is answered with NO_CONTENT in the details field.
		assertEquals(APIServlet.NO_CONTENT, new JSONObject(call(new Api(), post(new byte[0]))).getString("details"));

		byte[] gz = Compressed.compress(ContentEncoding.GZ, LOG);
		// Dropping the last four bytes cuts the gzip trailer's size field, so decompression fails
		// with the GZ message.
		MockHttpServletRequest truncated = post(Arrays.copyOf(gz, gz.length - 4));
		truncated.addHeader("Content-Encoding", "gzip");
		assertTrue(call(new Api(), truncated).contains("Failed to uncompress GZ format"));
	}

	@Test
	void memoryLimitIsAnsweredWithTheOfferingsMessage() throws Exception {
		// Both methods are private and static, so they are reached by reflection and invoked with
		// a null receiver. A limit of 10 is below the 27-byte log.
		Method init = MemorySizeValidator.class.getDeclaredMethod("initMemorySize", long.class);
		Method reset = MemorySizeValidator.class.getDeclaredMethod("resetMemorySize");
		init.setAccessible(true);
		reset.setAccessible(true);
		init.invoke(null, 10L);
		try {
			// The enterprise offering is told to raise -Xmx; with no offering set, the capacity
			// message is given instead.
			System.setProperty("appOffering", "ENTERPRISE");
			assertTrue(call(new Api(), post(LOG.getBytes())).contains("Increase this tool's memory size (i.e., -Xmx)"));
			System.clearProperty("appOffering");
			assertTrue(call(new Api(), post(LOG.getBytes())).contains("Tool doesn't have sufficient capacity to analyze this big file"));

			// the stored gc.log.gz holds the uncompressed content: its size x1.5 fits, x6 x1.5 would not
			init.invoke(null, 100L);
			// At a limit of 100, 27 x 1.5 = 40.5 fits, while 27 x 6 x 1.5 = 243 would not, so two
			// lines are expected.
			MockHttpServletRequest gz = post(Compressed.compress(ContentEncoding.GZ, LOG));
			gz.addHeader("Content-Encoding", "gzip");
			gz.addParameter("fileName", "gc.log.gz");
			assertEquals(2, lines(call(new Api(), gz)));

			// a location has no content length: in memory, the content is measured as it is read
			init.invoke(null, 30L);
			// 30 is above the log's 27 bytes, yet the answer is a refusal naming 27 bytes, so the
			// limit is not checked against the raw size alone.
			Api api = new Api();
			api.mode = PayloadReaderOne.Mode.READ_TO_MEMORY;
			Path log = Path.of(System.getProperty("uploadDir"), "big.log");
			Files.write(log, LOG.getBytes());
			Files.write(Path.of(log + ".gz"), Compressed.compress(ContentEncoding.GZ, LOG));
			assertTrue(call(api, location(log.toString())).contains("Your file size is 27 bytes"));
			// For the gzip location the refusal reports the uncompressed size.
			assertTrue(call(api, location(log + ".gz")).contains("(when uncompressed)"));
			// on disk, the stored location is measured, not the request's empty body
			api.mode = PayloadReaderOne.Mode.WRITE_TO_DISK;
			assertTrue(call(api, location(log.toString())).contains("Your file size is 27 bytes"));
		} finally {
			// Restores the default limit so later tests are not refused.
			reset.invoke(null);
			System.clearProperty("appOffering");
		}
	}

	@Test
	void tightSecureModeRefusesUnsupportedFilesAndTakesTheApiKeyOnlyFromTheHeader() throws Exception {
		System.setProperty("tightSecure", "true");
		try {
			MockHttpServletRequest hprof = post(LOG.getBytes());
			// With tightSecure on, a heap dump name is refused as an unsupported format.
			hprof.addParameter("rawFileName", "heap.hprof");
			assertTrue(call(new Api(), hprof).contains("heap.hprof format not supported yet"));

			// The key is only a parameter and no header is set, so getAPIKey gives null and the
			// request is not authorized.
			MockHttpServletRequest parameterOnly = new MockHttpServletRequest();
			parameterOnly.addParameter("apiKey", "demo");
			assertNull(APIServlet.getAPIKey(parameterOnly));
			assertTrue(call(new Api(), parameterOnly).contains(APIServlet.NOT_AUTHORIZED));
		} finally {
			System.clearProperty("tightSecure");
		}
	}

	@Test
	void encryptedApiKeyIsDecryptedForUploads() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// With isUpload true, a key that was AES-encrypted and Base64-encoded comes back in plain
		// form.
		request.addParameter("apiKey", CodecUtil.base64Encode(AESUtil.encrypt("user@key-1", "<AES_KEY_PLACEHOLDER>")));
		request.addParameter("isUpload", "true");
		assertEquals("user@key-1", APIServlet.getAPIKey(request));
	}

	@Test
	void readToMemoryGivesTheLinesToo() throws Exception {
		Api api = new Api();
		// Reading into memory gives the same two lines for a plain body and for a gzip body.
		api.mode = PayloadReaderOne.Mode.READ_TO_MEMORY;
		assertEquals(2, lines(call(api, post(LOG.getBytes()))));
		MockHttpServletRequest gz = post(Compressed.compress(ContentEncoding.GZ, LOG));
		gz.addHeader("Content-Encoding", "gzip");
		assertEquals(2, lines(call(api, gz)));
	}

	@Test
	void storedPathComesFromFileNameFileNameAsIsOrAUuid() throws Exception {
		MockHttpServletRequest named = post(LOG.getBytes());
		named.addParameter("fileName", "gc.log");
		JSONObject answer = new JSONObject(call(new Api(), named));
		assertEquals("gc.log", answer.getString("fileName"));
		// The stored path has a shared folder, a subfolder of digits and dashes, then the name
		// followed by "--" and three dash-separated numbers.
		assertTrue(answer.getString("filePath").matches(".*shared/[0-9-]+/gc\\.log--\\d+-\\d+-\\d+"), answer.toString());
		MockHttpServletRequest up = post(LOG.getBytes());
		// A name that climbs out with ../ is refused.
		up.addParameter("fileName", "../../up.log");
		assertTrue(call(new Api(), up).contains("not a file name inside the shared folder"));

		MockHttpServletRequest asIs = post(LOG.getBytes());
		// fileNameAsIs is a request attribute, not a parameter. The file is stored under exactly
		// that name and exists afterwards.
		asIs.setAttribute("fileNameAsIs", "as-is.log");
		String path = new JSONObject(call(new Api(), asIs)).getString("filePath");
		assertTrue(path.endsWith(File.separator + "as-is.log") && new File(path).exists(), path);

		answer = new JSONObject(call(new Api(), post(LOG.getBytes())));
		// With no name, a 36-character UUID plus .txt is used, and the stored path ends with api-
		// and that name.
		assertTrue(answer.getString("fileName").matches("[0-9a-f-]{36}\\.txt"));
		assertTrue(answer.getString("filePath").endsWith("api-" + answer.getString("fileName")));
	}

	@Test
	void requestHelpersReadParameterThenHeader() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setRemoteAddr("10.0.0.9");
		// With no headers, the originator is the remote address, the answer type is JSON, and
		// units are not normalized.
		assertEquals("10.0.0.9", APIServlet.originator(request));
		assertEquals(AcceptType.JSON, APIServlet.acceptType(request));
		assertEquals(false, APIServlet.isNormalizedUnits(request));

		// X-FORWARDED-FOR takes the place of the remote address, and an accept header naming XML
		// selects XML.
		request.addHeader("X-FORWARDED-FOR", "10.0.0.1");
		request.addHeader("accept", "application/xml");
		request.addHeader("normalizeUnits", "true");
		assertEquals("10.0.0.1", APIServlet.originator(request));
		assertEquals(AcceptType.XML, APIServlet.acceptType(request));
		assertEquals(true, APIServlet.isNormalizedUnits(request));

		// Parameters win over headers: the originator parameter beats the forwarded address, and
		// accept=json beats the XML header.
		request.addParameter("originator", "agent-7");
		request.addParameter("accept", "json");
		assertEquals("agent-7", APIServlet.originator(request));
		assertEquals(AcceptType.JSON, APIServlet.acceptType(request));
	}
}
