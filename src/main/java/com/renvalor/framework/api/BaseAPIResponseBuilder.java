/*
 * Builds the error body of API answers as a JSON object with isError set to true and a message.
 * The Throwable variant adds the exception's message as details. format turns the object into XML
 * under the given root element when XML is accepted, and into JSON text otherwise.
 */
package com.renvalor.framework.api;

import org.json.JSONObject;
import org.json.XML;

/*
 * The error answer of the APIs: a JSON document, or the same document as XML under the API's root element.
 */
public class BaseAPIResponseBuilder {

	public static Object buildErrorResponse(String message, AcceptType acceptType, String xmlRootElement) {
		JSONObject error = new JSONObject();
		error.put("isError", Boolean.TRUE);
		error.put("message", message != null ? message : "");
		return format(error, acceptType, xmlRootElement);
	}

	public static Object buildErrorResponse(Throwable e, String prefixText, AcceptType acceptType, String xmlRootElement) {
		JSONObject error = new JSONObject();
		error.put("isError", Boolean.TRUE);
		error.put("message", prefixText != null ? prefixText : "");
		// A null exception, or one without a message, gives an empty details string, so the key is
		// always present.
		error.put("details", e != null && e.getMessage() != null ? e.getMessage() : "");
		return format(error, acceptType, xmlRootElement);
	}

	private static String format(JSONObject error, AcceptType acceptType, String xmlRootElement) {
		if (acceptType == AcceptType.XML) {
			// For example, root error gives
			// <error><isError>true</isError><message>x</message></error>, with the element order
			// following the JSON keys.
			return XML.toString(error, xmlRootElement);
		}
		return error.toString();
	}
}
