/*
 * Runs one pipeline for both GET and POST. It picks a response format, lets the subclass authorize
 * the call, and reads the request body into a FileIdentifier. It may then move the stored file to
 * remote storage, passes path, name and lines to the subclass's analyze method, and writes the
 * result back. Subclasses supply authorization, analysis, bucket naming, the XML root element and
 * whether upload is allowed, and may change the read mode and the memory-limit error text. Static
 * helpers read flags from request parameters first and headers second, and failures become
 * formatted error responses instead of propagating.
 */
package com.renvalor.framework.api;

import com.renvalor.entity.Org;
import com.renvalor.framework.entity.AuthData;
import com.renvalor.framework.entity.FileIdentifier;
import com.renvalor.util.AESUtil;
import com.renvalor.util.CodecUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.FileUtil;
import com.renvalor.util.HttpResponseUtil;
import com.renvalor.util.SecurityUtil;
import com.renvalor.util.StorageUtil;
import com.renvalor.util.StorageWriter;
import com.renvalor.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 *   This class act as a base servlet that handles logic for processing all API calls
 */
public abstract class APIServlet extends HttpServlet
{
	private static final Logger s_logger = LogManager.getLogger(APIServlet.class);
	
    /**
     * Names looked up as request parameters, headers or session attributes by the static helpers
     * below.
     */
    public static final String API_KEY = "apiKey";
	public static final String ORIGINATOR = "originator";
	public static final String USER_NO = "UserNo";
	public static final String IMAGE_SERVLET = "/graph-image";
	
	/**
	 * NO_CONTENT is the message doProcess sends when a read payload has no lines; the others serve
	 * as prefixes for error responses.
	 */
	public static final String API_KEY_MISSING = "apiKey is missing";
	public static final String NOT_AUTHORIZED = "Not Authorized to access the API";
	public static final String FAILED_TO_READ_REQUEST = "Failed to read the request";
	public static final String FAILED_TO_PROCESS_REQUEST = "Failed to process request";
	public static final String NO_CONTENT = "No content was present in the request";

	public static final String NO_LINE_BREAKS = "Either log file you are sending is not valid OR no Line breaks are present in the log file. Line Breaks should be preserved for proper parsing";
	public static final String NO_LINE_BREAKS_SOLUTION = "If you are using CURL to fire the request, please use the option '--data-binary' instead of '--data'";

	/**
	 * Checked by originator only when no originator parameter is present; the header value is
	 * returned as sent.
	 */
	public static final String X_FORWARADED_FOR = "X-FORWARDED-FOR";
	
    public static final String ACCEPT = "accept";
	public static final String NORMALIZED_UNITS = "normalizeUnits";
    /**
     * saveOnly counts only when it equals exactly this text, so "T" or "true" both yield false.
     */
    public static final String SAVE_ONLY_TRUE = "t";
	public static final String SAVE_ONLY = "saveOnly";

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        // GET and POST share the same pipeline, so the payload and flags may come from either
        // method.
        doProcess(request, response);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
       doProcess(request, response);
    }
    
    public void doProcess(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {	
    	try
    	{
            // Fetched once and passed to both the authorization check and analyze, so both format
            // XML with the same root.
            String xmlRootElement = getXMLRootElement();
            AcceptType acceptType = acceptType(request);
            s_logger.info("Accept Type: " + acceptType);

            boolean isNormalizedUnits = isNormalizedUnits(request);
            // The response is handed over so the subclass can write its own rejection; on failure
            // doProcess returns without writing anything itself.
            AuthData authData = isTxnAuthorized(request, response, acceptType, xmlRootElement);
            if(!authData.isAuthorized())
            {
                s_logger.info("Request not authorized!");
               return;
            }

            // The mode decides both how the payload is read and whether uploadToRemoteStorage does
            // anything.
            PayloadReaderOne.Mode mode = readMode();

            FileIdentifier fid = PayloadReaderOne.readPayload(request, mode);

            // Null content is an error only when the mode asked for reading; under DO_NOT_READ a
            // null list is expected and processing continues.
            if (fid.getContent() == null && !(PayloadReaderOne.Mode.DO_NOT_READ == mode))
            {
                s_logger.info("No content in the payload, exiting");
                String content = (String) BaseAPIResponseBuilder.buildErrorResponse(NO_CONTENT, acceptType, getXMLRootElement());
                HttpResponseUtil.writeResponse(response, content, acceptType);
                return;
            }

            // A successful upload replaces fid's path with the storage path, so the log line and
            // analyze below see the remote path, not the local one.
            uploadToRemoteStorage(fid, fid.getContent(), getBucketName(request), mode);

            s_logger.info("Request has been written to file path: " + fid.getPath());

            String originator = originator(request);

            s_logger.info("filePath: " + fid.getPath() + ", name: " + fid.getName() + ", originator: " + originator + ", acceptType: " + acceptType + ", isNormalized: " + isNormalizedUnits);   

            // The result is cast to String; any other return type throws ClassCastException, which
            // the Throwable handler turns into an error response.
            String json = (String) analyze(fid.getPath(), fid.getName(), fid.getContent(), request, authData, originator, acceptType, xmlRootElement, isNormalizedUnits);
            s_logger.info("Response: " + json);

            HttpResponseUtil.writeResponse(response, json, acceptType);
        }
        catch (IllegalStateException e)
        {
            // IllegalStateException is routed separately so subclasses can shape the memory-limit
            // message through handleMemoryLimitError.
            handleMemoryLimitError(e, request, response);
        }
		catch (Throwable e)
		{
			// Catches Errors as well as exceptions; the accept type is recomputed from the request
			// because the local variable is out of scope here.
			s_logger.error("Failed to handle API request: " + ExceptionUtil.getDetails(e));
			writeErrorResponse(response, e, FAILED_TO_PROCESS_REQUEST, acceptType(request), getXMLRootElement());
		}
    }
    
    //Override in extending APIServlet class if you wanna customize error msg that goes out for
    //memory limit error
    protected void handleMemoryLimitError(Exception e, HttpServletRequest request, HttpServletResponse response)
    {
        // By default the exception's own message becomes the prefix text of the error body.
        writeErrorResponse(response, e, e.getMessage(), acceptType(request), getXMLRootElement());
    }

    //Default implementation here, keeping return type as false
    protected boolean withInMemoryLimits(HttpServletRequest request)
    {
        // Defaults to false; subclasses override this to report their own limit check.
        return false;
    }

    /**
     * Must return a non-null AuthData, since doProcess calls isAuthorized on it directly.
     */
    public abstract  AuthData isTxnAuthorized(HttpServletRequest request, HttpServletResponse response, AcceptType accepType, String xmlRootElement);

    protected PayloadReaderOne.Mode readMode()
    {
        // Subclasses override this to change how PayloadReaderOne treats the body, for example to
        // skip disk or skip reading.
        return PayloadReaderOne.Mode.WRITE_TO_DISK_THEN_READ_TO_MEMORY;
    }

    /**
     * lines is the content list read by PayloadReaderOne and can be null under DO_NOT_READ; the
     * returned object must be a String.
     */
    protected abstract Object analyze(String inputFilePath, String logFileName, List<String> lines, HttpServletRequest request, AuthData authData, String originator, AcceptType acceptType, String xmlRootElement, boolean isNormalized) throws Exception;
    
    public static String originator(HttpServletRequest request)
    {
    	try
    	{
    		// Precedence is parameter, then forwarded header, then socket address; null is
    		// returned only when one of these calls throws.
    		String origin = request.getParameter(ORIGINATOR);
    		if (StringUtil.isValid(origin))
    			return origin;
    		
    		String loadBalancer = request.getHeader(X_FORWARADED_FOR);
    		if (StringUtil.isValid(loadBalancer))
    			return loadBalancer;
    		
    		return request.getRemoteAddr();
    	}
    	catch (Exception e)
    	{
    		s_logger.error("Failed to retrieve Originator: " + ExceptionUtil.getDetails(e));
    	}
    	
    	return null;
    }
    
    public static AcceptType acceptType(HttpServletRequest request)
    {
        try
        {
        	// The parameter wins over the header: with ?accept=xml and an accept header of
        	// application/json, only "xml" is parsed. If both are absent or parsing throws, the
        	// result is JSON.
        	String acceptTypeInRequest = request.getParameter(ACCEPT);
        	if (StringUtil.isValid(acceptTypeInRequest))
        		return AcceptType.lineantValueOf(acceptTypeInRequest);
        	
        	String acceptTypeInHeader = request.getHeader(ACCEPT);
        	if (StringUtil.isValid(acceptTypeInHeader))
        		return AcceptType.lineantValueOf(acceptTypeInHeader);
        }
        catch (Exception e)
        {
            s_logger.error("Failed to retrieve Accept Type: " + ExceptionUtil.getDetails(e));
        }
        return AcceptType.JSON;
    }
    
    public static boolean isNormalizedUnits(HttpServletRequest request)
    {
        try
        {
        	String normalizeUnitesInRequest = request.getParameter(NORMALIZED_UNITS);
        	// Only the text "true" in any case enables this. A parameter of "false" does not stop
        	// the header check, so parameter "false" with header "TRUE" returns true.
        	if (StringUtil.isValid(normalizeUnitesInRequest) &&
        			normalizeUnitesInRequest.equalsIgnoreCase(Boolean.TRUE.toString()))
        		return Boolean.TRUE;
        	
        	String normalizeUnitesInRequestHeader = request.getHeader(NORMALIZED_UNITS);
        	if (StringUtil.isValid(normalizeUnitesInRequestHeader) &&
        			normalizeUnitesInRequestHeader.equalsIgnoreCase(Boolean.TRUE.toString()))
        		return Boolean.TRUE;
        }
        catch (Exception e)
        {
            s_logger.error("Failed to retrieve Normalized Units: " + ExceptionUtil.getDetails(e));
        }
        return Boolean.FALSE;
    }
    
    public static boolean isSaveOnlyFlagPassed(HttpServletRequest request)
    {
        try
        {
        	// Only the query or form parameter is consulted; headers are ignored for this flag.
        	String saveOnlyString = request.getParameter(SAVE_ONLY);
        	
        	if (!StringUtil.isValid(saveOnlyString))
        		return Boolean.FALSE;
        	
        	if (saveOnlyString.equals(SAVE_ONLY_TRUE))
        		return Boolean.TRUE;
        }
        catch (Exception e)
        {
            s_logger.error("Failed to retrieve isSaveOnlyFlagPassed: " + ExceptionUtil.getDetails(e));
        }
        return Boolean.FALSE;
    }

	public static void writeErrorResponse(HttpServletResponse response, Throwable e, String prefixText, AcceptType acceptType, String xmlRootElement)
	{
		// The body combines the exception details with the prefix text and is cast to String
		// before writing.
		String json = (String) BaseAPIResponseBuilder.buildErrorResponse(e, prefixText, acceptType, xmlRootElement);
		HttpResponseUtil.writeResponse(response, json, acceptType);
	}
	
	public FileIdentifier writeGraphToFileSystem(String content, String bucketName, HttpServletRequest request, String graphName, PayloadReaderOne.Mode mode)
	{
		// graphName is concatenated onto the generated path as is, and the file is written locally
		// first because the upload reads it from disk.
		FileIdentifier fid = PayloadReaderOne.generateFilePath(request);
		fid.setPath(fid.getPath()+ graphName);
		FileUtil.writeReport(fid.getPath(),content);
		return uploadToRemoteStorage(fid, content, bucketName, mode);
	}
	
	public FileIdentifier uploadToRemoteStorage(FileIdentifier fid, Object content, String bucketName, PayloadReaderOne.Mode mode)
	{
		// In READ_TO_MEMORY mode no upload is attempted and fid is returned unchanged.
		if (mode == PayloadReaderOne.Mode.READ_TO_MEMORY)
			return fid;

		if(canUploadToS3())
		{
			String storageFilePath = StorageUtil.buildS3FilePath(fid.getPath());
			StorageWriter storageWriter = StorageUtil.getWriter();
            // Uploads the file found at fid's local path; the content argument itself is not sent.
            boolean isUploaded = storageWriter.upload(bucketName, storageFilePath, new File(fid.getPath()));
            // On success the local copy is deleted and fid points at the storage path. On failure
            // fid keeps the local path and the file stays in place.
            if(isUploaded)
            {
                FileUtil.delete(fid.getPath());
                fid.setPath(storageFilePath);
            }
		}

		return fid;
	}

	public abstract boolean canUploadToS3();
	
	public static String getAPIKey(HttpServletRequest request)
    {
        String apiKey = null;
        try
		{
			// In tight-secure mode only a header is accepted. Otherwise a header is tried first,
			// then the parameter. The session attribute is the last fallback in both modes.
			if(SecurityUtil.isTightSecure(request))
			{
                apiKey = getParamFromHeader(request, API_KEY);
			}
			else
			{	
                apiKey = getParamFromHeader(request, API_KEY);
			    if(!StringUtil.isValid(apiKey))
                {
                    apiKey = request.getParameter(API_KEY);
                    String isUpload = request.getParameter("isUpload");
                    if((isUpload != null) && isUpload.equalsIgnoreCase("true"))
                    {
                        // With isUpload=true the parameter is base64-decoded and AES-decrypted. If
                        // that throws, apiKey keeps the raw parameter value, the session fallback
                        // is skipped, and the raw value is returned.
                        apiKey = AESUtil.decrypt(CodecUtil.base64Decode(apiKey), "<AES_KEY_PLACEHOLDER>");
                    }
		        }
            }

            if(!StringUtil.isValid(apiKey))
            {
                // getSession() with no argument creates a session when none exists, so this lookup
                // can start one.
                apiKey = (String) request.getSession().getAttribute(API_KEY);
            }
        }
        catch (Exception e)
        {
            s_logger.error("Failed to get API Key from request - " + ExceptionUtil.getDetails(e));
        }

        return apiKey;
    }

    public static String getParamFromHeader(HttpServletRequest request, String param)
    {
        String headerValue = null;
        try
        {

            // Header names are compared case-insensitively and the first match wins, so an
            // "APIKEY" header satisfies "apiKey"; null is returned when none matches.
            Enumeration<String> headerNames = request.getHeaderNames();
            while (headerNames.hasMoreElements())
            {
                String key = headerNames.nextElement();
                if(key.equalsIgnoreCase(param))
                {
                    headerValue = request.getHeader(key);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            s_logger.error("Failed to get api key from the requets header - " + ExceptionUtil.getDetails(e));
        }
        return headerValue;
    }


	/**
	 * Names the bucket doProcess uploads the request payload into.
	 */
	public abstract String getBucketName(HttpServletRequest request);

	/**
	 * Passed to every response builder in this class for XML formatting.
	 */
	public abstract String getXMLRootElement();

	/**
	 * Maps an Org to its default bucket; this class never calls it itself.
	 */
	public abstract String getDefaultBucketName(Org org);
}
