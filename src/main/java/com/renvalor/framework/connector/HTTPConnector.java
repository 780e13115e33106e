/*
 * Sends POST, GET and DELETE requests over HttpURLConnection. Each public method funnels into
 * connect, which sets the headers and timeouts, writes any body, checks the status and hands back
 * the response stream. readText then drains that stream as UTF-8 text and closes it. Any status
 * outside 200 to 299 raises an IOException that names the method, the URL and the status.
 */
package com.renvalor.framework.connector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/*
 * HTTP calls over HttpURLConnection. A status other than 2xx throws an IOException.
 */
public class HTTPConnector
{
	public static String postRequest(String endpoint, String body, String contentType, Map<String, String> headers) throws IOException
	{
		// A String body is sent as UTF-8 bytes, and a null body sends no payload at all.
		return postRequest(endpoint, body != null ? body.getBytes(StandardCharsets.UTF_8) : null, contentType, headers);
	}

	public static String postRequest(String endpoint, byte[] body, String contentType, Map<String, String> headers) throws IOException
	{
		return readText(connect("POST", endpoint, body, contentType, headers));
	}

	public static String getRequest(String endpoint, String body, String contentType, Map<String, String> headers) throws IOException
	{
		return readText(getRequest(endpoint, contentType, headers));
	}

	/**
	 * Returns the open response stream, which the caller must close; the String overload closes it
	 * through readText.
	 */
	public static InputStream getRequest(String endpoint, String contentType, Map<String, String> headers) throws IOException
	{
		return connect("GET", endpoint, null, contentType, headers);
	}

	public static String deleteRequest(String endpoint, String body, String contentType, Map<String, String> headers) throws IOException
	{
		return readText(connect("DELETE", endpoint, body != null ? body.getBytes(StandardCharsets.UTF_8) : null, contentType, headers));
	}

	private static InputStream connect(String method, String endpoint, byte[] body, String contentType, Map<String, String> headers) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
		connection.setRequestMethod(method);
		// Connecting may take up to 60 seconds, and each read may wait up to 10 minutes.
		connection.setConnectTimeout(60000);
		connection.setReadTimeout(600000);
		if (contentType != null)
			connection.setRequestProperty("Content-Type", contentType);
		if (headers != null)
		{
			for (Map.Entry<String, String> header : headers.entrySet())
			{
				// A caller's Content-Length header is skipped because the fixed-length mode below
				// sets it from the body.
				if (!"Content-Length".equalsIgnoreCase(header.getKey()))
					connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (body != null)
		{
			connection.setDoOutput(Boolean.TRUE);
			// The body's exact byte count is declared up front, so a 1024-byte body goes out with
			// Content-Length 1024 and is streamed without buffering.
			connection.setFixedLengthStreamingMode(body.length);
			try (OutputStream os = connection.getOutputStream())
			{
				os.write(body);
			}
		}

		int status = connection.getResponseCode();
		// For example, 204 passes while 404 or 500 throws; the connection is disconnected first
		// because no stream will be returned to close it.
		if (status < 200 || status > 299)
		{
			connection.disconnect();
			throw new IOException(method + " " + endpoint + " answered HTTP " + status);
		}
		return connection.getInputStream();
	}

	private static String readText(InputStream is) throws IOException
	{
		// try (is) closes the stream even when reading fails, and readAllBytes holds the whole
		// body in memory.
		try (is)
		{
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
