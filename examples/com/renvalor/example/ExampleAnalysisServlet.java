/*
 * Serves a small analysis API on an embedded Jetty server by extending APIServlet. isTxnAuthorized
 * admits a request whenever getAPIKey finds a non-blank key. analyze turns the stored file's path,
 * name and line count into a JSON or XML answer. The storage hooks all defer to
 * StorageConfigurations, so canUploadToS3 is true when either the S3 or the GCS settings load.
 * main mounts the servlet at /analyze on the port given as the first argument.
 */
package com.renvalor.example;

import com.renvalor.entity.Org;
import com.renvalor.framework.api.APIServlet;
import com.renvalor.framework.api.AcceptType;
import com.renvalor.framework.entity.AuthData;
import com.renvalor.util.StorageConfigurations;
import com.renvalor.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.json.XML;

/*
 * EXAMPLE of an analysis API, doing a caller's part: the product's own servlets extend APIServlet the same way.
 * It answers with the stored file's path, its name and its number of lines.
 *
 *   java -DuploadDir=/tmp/uploads ... com.renvalor.example.ExampleAnalysisServlet 8080   (see the README)
 */
public class ExampleAnalysisServlet extends APIServlet {

	@Override
	public AuthData isTxnAuthorized(HttpServletRequest request, HttpServletResponse response, AcceptType acceptType, String xmlRootElement) {
		// The key is only checked for presence here; it is not looked up in any table.
		if (StringUtil.isValid(getAPIKey(request))) {
			return new AuthData(true);
		}
		// The error answer is written to the response at this point, and the false AuthData only
		// reports the refusal.
		writeErrorResponse(response, new IllegalArgumentException(API_KEY_MISSING), NOT_AUTHORIZED, acceptType, xmlRootElement);
		return new AuthData(false);
	}

	@Override
	protected Object analyze(String inputFilePath, String logFileName, List<String> lines, HttpServletRequest request, AuthData authData,
			String originator, AcceptType acceptType, String xmlRootElement, boolean isNormalized) {
		JSONObject answer = new JSONObject();
		answer.put("filePath", inputFilePath);
		answer.put("fileName", logFileName);
		// A null list counts as zero lines instead of throwing.
		answer.put("lines", lines != null ? lines.size() : 0);
		// For XML the same three keys sit under the root element passed in, for example
		// <analysis><lines>3</lines>...</analysis>.
		return acceptType == AcceptType.XML ? XML.toString(answer, xmlRootElement) : answer.toString();
	}

	@Override
	public boolean canUploadToS3() {
		// True when either storage.xml or the GCS JSON file loads, not only S3.
		return StorageConfigurations.isStorageConfigured();
	}

	@Override
	public String getBucketName(HttpServletRequest request) {
		return StorageConfigurations.bucketName();
	}

	@Override
	public String getXMLRootElement() {
		return "analysis";
	}

	@Override
	public String getDefaultBucketName(Org org) {
		return StorageConfigurations.bucketName();
	}

	public static void main(String[] args) throws Exception {
		// The first argument is the port; without it this throws before any server starts.
		Server server = new Server(Integer.parseInt(args[0]));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// SESSIONS gives the context session support.
		context.addServlet(new ServletHolder(new ExampleAnalysisServlet()), "/analyze");
		server.setHandler(context);
		server.start();
		// join blocks the main thread until the server stops.
		server.join();
	}
}
