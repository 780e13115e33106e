/*
 * STAND-IN for Google Cloud Storage's JSON API, for runs and tests on this machine: no served package emulates it.
 * It answers only the calls that GCSReader and GCSWriter make, keeping each bucket as a folder and each object
 * as a file in it. A call without a Bearer token is refused (401); the token itself is not checked.
 * As the real service does, a listing answers at most 1000 entries a page, with a nextPageToken for the rest,
 * and a rewrite copies at most REWRITE_BYTES_PER_CALL a call, answering done=false and a rewriteToken until it is done.
 *
 *   java stubs/gcs/GCSStandIn.java <port> <folder> [bucket ...]     (the buckets are created at start)
 *
 * Point the code at it with -DgcsHost=http://127.0.0.1:<port>.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

public class GCSStandIn {

	private static Path root;

	private static final long REWRITE_BYTES_PER_CALL = 1 << 20;

	public static void main(String[] args) throws IOException {
		System.setProperty("sun.net.httpserver.nodelay", "true"); // no delayed ACK wait on each small answer
		root = Paths.get(args[1]).toAbsolutePath();
		for (int i = 2; i < args.length; i++) {
			Files.createDirectories(root.resolve(args[i]));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", GCSStandIn::handle);
		server.start();
		System.out.println("GCS stand-in on 127.0.0.1:" + args[0] + ", objects in " + root);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
				send(exchange, 401, "{\"error\":\"missing bearer token\"}");
				return;
			}
			String[] path = exchange.getRequestURI().getRawPath().split("/");
			List<String> segments = new ArrayList<>();
			for (String segment : path) {
				if (!segment.isEmpty()) {
					segments.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8)); // in a path a + is a plus
				}
			}
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String method = exchange.getRequestMethod();

			// /upload/storage/v1/b/{bucket}/o?uploadType=media&name=...
			if (segments.size() == 6 && segments.get(0).equals("upload") && method.equals("POST")) {
				Path bucket = bucket(segments.get(4));
				if (bucket == null || query.get("name") == null) {
					send(exchange, 404, "{\"error\":\"no such bucket\"}");
					return;
				}
				Files.write(object(bucket, query.get("name")), exchange.getRequestBody().readAllBytes());
				send(exchange, 200, resource(segments.get(4), query.get("name"), object(bucket, query.get("name"))));
				return;
			}
			if (segments.size() < 4 || !segments.get(0).equals("storage") || !segments.get(2).equals("b")) {
				send(exchange, 404, "{\"error\":\"unknown call\"}");
				return;
			}
			Path bucket = bucket(segments.get(3));
			if (bucket == null) {
				send(exchange, 404, "{\"error\":\"no such bucket\"}");
				return;
			}
			if (segments.size() == 4 && method.equals("GET")) {
				send(exchange, 200, "{\"kind\":\"storage#bucket\",\"name\":\"" + json(segments.get(3)) + "\"}");
			} else if (segments.size() == 5 && method.equals("GET")) {
				list(exchange, segments.get(3), bucket, query);
			} else if (segments.size() == 6 && method.equals("GET")) {
				Path object = object(bucket, segments.get(5));
				if (!Files.exists(object)) {
					send(exchange, 404, "{\"error\":\"no such object\"}");
				} else if ("media".equals(query.get("alt"))) {
					// The stub ignores the upload's Content-Type and serves every object as
					// application/octet-stream. Google Cloud Storage instead keeps the content
					// type given at upload and returns it with the media.
					send(exchange, 200, Files.readAllBytes(object), "application/octet-stream");
				} else {
					send(exchange, 200, resource(segments.get(3), segments.get(5), object));
				}
			} else if (segments.size() == 6 && method.equals("DELETE")) {
				if (!Files.deleteIfExists(object(bucket, segments.get(5)))) {
					send(exchange, 404, "{\"error\":\"no such object\"}");
				} else {
					send(exchange, 204, new byte[0], null);
				}
			} else if (segments.size() == 11 && method.equals("POST") && segments.get(6).equals("rewriteTo")) {
				Path source = object(bucket, segments.get(5));
				Path targetBucket = bucket(segments.get(8));
				if (!Files.exists(source) || targetBucket == null) {
					send(exchange, 404, "{\"error\":\"no such object or bucket\"}");
					return;
				}
				Path target = object(targetBucket, segments.get(10));
				long rewritten = Math.min(Files.size(source), Long.parseLong(query.getOrDefault("rewriteToken", "0")) + REWRITE_BYTES_PER_CALL);
				if (rewritten < Files.size(source)) {
					send(exchange, 200, "{\"kind\":\"storage#rewriteResponse\",\"totalBytesRewritten\":\"" + rewritten + "\",\"objectSize\":\""
							+ Files.size(source) + "\",\"done\":false,\"rewriteToken\":\"" + rewritten + "\"}");
					return;
				}
				Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
				send(exchange, 200, "{\"kind\":\"storage#rewriteResponse\",\"done\":true,\"resource\":"
						+ resource(segments.get(8), segments.get(10), target) + "}");
			} else {
				send(exchange, 404, "{\"error\":\"unknown call\"}");
			}
		} catch (Exception e) {
			send(exchange, 500, "{\"error\":\"" + json(String.valueOf(e)) + "\"}");
		}
	}

	// The object listing: items under the prefix, and with a delimiter the sub-prefixes instead of their items,
	// in name order, a page of maxResults entries (1000 when not given) after the pageToken's entry
	private static void list(HttpExchange exchange, String bucketName, Path bucket, Map<String, String> query) throws IOException {
		String prefix = query.getOrDefault("prefix", "");
		String delimiter = query.get("delimiter");
		// A maxResults above 1000 is honoured here, whereas the service returns at most 1000
		// entries a page whatever is asked.
		int maxResults = Integer.parseInt(query.getOrDefault("maxResults", "1000"));
		TreeSet<String> names = new TreeSet<>();
		try (Stream<Path> files = Files.list(bucket)) {
			files.forEach(file -> names.add(URLDecoder.decode(file.getFileName().toString(), StandardCharsets.UTF_8)));
		}
		TreeMap<String, Boolean> entries = new TreeMap<>(); // each entry, and whether it is a sub-prefix
		for (String name : names) {
			if (!name.startsWith(prefix)) {
				continue;
			}
			String rest = name.substring(prefix.length());
			int index = delimiter != null ? rest.indexOf(delimiter) : -1;
			if (index != -1) {
				entries.put(prefix + rest.substring(0, index + delimiter.length()), true);
			} else {
				entries.putIfAbsent(name, false);
			}
		}
		List<String> items = new ArrayList<>();
		List<String> quoted = new ArrayList<>();
		String token = query.get("pageToken");
		String next = null;
		for (Map.Entry<String, Boolean> entry : (token == null ? entries : entries.tailMap(token, false)).entrySet()) {
			if (items.size() + quoted.size() == maxResults) {
				next = entries.lowerKey(entry.getKey());
				break;
			}
			if (entry.getValue()) {
				quoted.add("\"" + json(entry.getKey()) + "\"");
			} else {
				items.add(resource(bucketName, entry.getKey(), object(bucket, entry.getKey())));
			}
		}
		StringBuilder body = new StringBuilder("{\"kind\":\"storage#objects\",\"items\":[").append(String.join(",", items)).append("],\"prefixes\":[");
		body.append(String.join(",", quoted)).append("]");
		send(exchange, 200, body.append(next != null ? ",\"nextPageToken\":\"" + json(next) + "\"}" : "}").toString());
	}

	private static Path bucket(String name) {
		Path bucket = root.resolve(URLEncoder.encode(name, StandardCharsets.UTF_8));
		return Files.isDirectory(bucket) ? bucket : null;
	}

	private static Path object(Path bucket, String name) {
		return bucket.resolve(URLEncoder.encode(name, StandardCharsets.UTF_8));
	}

	/**
	 * This object resource has only kind, bucket, name, size and updated, where the service's
	 * resource carries many more fields, such as generation and contentType. The bucket answer
	 * likewise has only kind and name.
	 */
	private static String resource(String bucket, String name, Path object) throws IOException {
		return "{\"kind\":\"storage#object\",\"bucket\":\"" + json(bucket) + "\",\"name\":\"" + json(name) + "\",\"size\":\""
				+ Files.size(object) + "\",\"updated\":\"" + Files.getLastModifiedTime(object).toInstant() + "\"}";
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int index = pair.indexOf('=');
				if (index > 0) {
					query.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
