/*
 * Writes a finished answer body in UTF-8 with a JSON or XML content type that matches the accept
 * type. Write errors are logged rather than thrown, so the caller gets no signal that the body was
 * lost.
 */
package com.renvalor.util;

import com.renvalor.framework.api.AcceptType;

import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpResponseUtil
{
	private static final Logger s_logger = LogManager.getLogger(HttpResponseUtil.class);

	public static void writeResponse(HttpServletResponse response, String content, AcceptType acceptType)
	{
		try
		{
			// The encoding must be set before getWriter is called, because the writer's charset is
			// fixed once the writer is obtained.
			response.setCharacterEncoding("UTF-8");
			response.setContentType(acceptType == AcceptType.XML ? "application/xml" : "application/json");
			response.getWriter().write(content);
			response.getWriter().flush();
		}
		catch (Exception e)
		{
			s_logger.error("Failed to write the response: " + ExceptionUtil.getDetails(e));
		}
	}
}
