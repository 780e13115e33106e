/*
 * Reads an uploaded payload for a servlet from one of three sources: the request body, a multipart
 * part placed in the request's "part" attribute, or a "location" parameter naming either a URL
 * fetched over HTTP or a local file under the upload folder. The compression format is taken from
 * a header, a parameter or a file extension. The Mode then decides whether the data is
 * decompressed into memory, written to a file, or both. The file's path comes from
 * generateFilePath before any data is read. Remote hosts are checked against private addresses,
 * unless allow-listed, both before connecting and after redirects.
 */
package com.renvalor.framework.api;

import com.renvalor.framework.entity.FileIdentifier;
import com.renvalor.util.ContentEncoding;
import com.renvalor.util.ContentEncodingUnsupported;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.FileUtil;
import com.renvalor.util.HttpUncompressUtil;
import com.renvalor.util.HttpUncompressUtilFile;
import com.renvalor.util.HttpUncompressUtilMemory;
import com.renvalor.util.MemorySizeValidator;
import com.renvalor.util.SecurityUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.util.SupportedFileType;
import com.renvalor.util.UnCompressUtil;
import com.renvalor.util.UncompressedContentReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Every member shown is static, so the servlet instance holds no state and the logger is the only
 * shared field.
 */
public class PayloadReaderOne extends HttpServlet {

    private static final Logger s_logger = LogManager.getLogger(PayloadReaderOne.class);

    /**
     * The same name is also read as a request parameter when no such header is present.
     */
    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String FAILED_TO_READ_REQUEST = "Failed to read the request";
    public static final String NO_CONTENT = "No content was present in the request";
    /**
     * Every failure to open a location's stream is reported with this message plus the location,
     * while the details go only to the log.
     */
    public static final String NO_DATA_IN_LOCATION = "Unable to read data in: ";

    /**
     * READ_TO_MEMORY fills the FileIdentifier's content list without writing a file, WRITE_TO_DISK
     * stores the data at its path without filling content, and the last mode does both, in that
     * order.
     */
    public static enum Mode {
        DO_NOT_READ, //nothing is read, FileIdentifier.NONE is returned
        READ_TO_MEMORY,
        WRITE_TO_DISK,
        WRITE_TO_DISK_THEN_READ_TO_MEMORY
    }

    public static final String UNSUPPORTED_ENCODING = " content-encoding format is not supported yet. We support only " + ContentEncoding.getSupportedEncodings();
    public static final String API = "api-";
    /**
     * RAW_FILE_NAME, FILE_NAME, LOCATION and HEADERS are read as request parameters, while
     * FILE_NAME_AS_IS, FILE_PATH_AS_IS and PART are read as request attributes.
     */
    public static final String RAW_FILE_NAME = "rawFileName";
    public static final String FILE_NAME = "fileName";
    public static final String FILE_NAME_AS_IS = "fileNameAsIs";
    public static final String FILE_PATH_AS_IS = "filePathAsIs";
    public static final String API_KEY = "apiKey";
    public static final String LOCATION = "location";
    public static final String HEADERS = "headers";
    public static final String DASH = "-";
    /**
     * Prefix that marks a parameter or header as one to forward to a remote location;
     * getLocationHeaderKey strips it, so "location-Accept" is sent as "Accept".
     */
    public static final String LOCATION_DASH = "location-";
    public static final String PART = "part";
    /**
     * Name of the system property holding the comma-separated hosts exempted by checkLocationHost.
     */
    public static final String LOCATION_HOSTS = "locationHosts";

    /**
     * Reads the payload from the request body, from the given location (local file or URL) or from a multipart part.
     * Compressed payloads are uncompressed; according to the mode the content is read into memory,
     * written to disk, or written to disk and then read into memory.
     * @param request
     * @param mode
     * @return
     * @throws Exception
     */
    public static FileIdentifier readPayload(final HttpServletRequest request, final Mode mode) throws Exception {

        // Returns before touching the request, so the body stays unread.
        if (Mode.DO_NOT_READ == mode) {
            return FileIdentifier.NONE;
        }

        String location = request.getParameter(LOCATION);
        s_logger.info("Location: " + location);
        s_logger.info("mode: " + mode);

        // The caller must store a Part here for multipart uploads; any other type in this
        // attribute fails the cast.
        Part part = (Part)request.getAttribute(PART);

        // The body stream is used only when there is neither a location nor a part; otherwise
        // getInputStream picks the part first, then the location. Try-with-resources closes
        // whichever stream was opened, on success and on every exception.
        try (final InputStream iStream = (!StringUtil.isValid(location) && part == null) ? request.getInputStream() : getInputStream(location, part, request)) {
            // Runs after the stream is opened, so a bad location is rejected before an unsupported
            // encoding is.
            final ContentEncoding contentEncoding = getContentEncoding(request, location);
            s_logger.info("Content Encoding: " + contentEncoding);

            // The path is fixed before any reading, so the disk modes write straight to it and the
            // caller gets it back in the returned identifier.
            final FileIdentifier fid = generateFilePath(request);
            s_logger.info("File Identifier: " + fid);

            final String fileName = request.getParameter(RAW_FILE_NAME);
            // The file-type check applies only under tight security; a missing raw file name
            // passes because isFileSupported accepts it.
            if( SecurityUtil.isTightSecure(request) && !PayloadReaderOne.isFileSupported(fileName)) {
                throw new IllegalArgumentException( fileName + " format not supported yet. We support only " + SupportedFileType.getSupportedEncodings() +
                        ContentEncoding.getSupportedEncodings() + " formats." );
            }
            // A non-null encoding sends the stream through decompression; null means the bytes are
            // used as they arrive.
            if (contentEncoding != null) {
                readCompressedData(request, mode, contentEncoding, iStream, fid);

            } else {
                //a location's size is not known up front: it is measured as it is read or stored
                MemorySizeValidator.validate(part != null ? part.getSize() : StringUtil.isValid(location) ? -1 : request.getContentLengthLong(), false);
                readUnCompressedData(request, mode, iStream, fid);
            }

            return fid;
        }
    }


    /**
     * An absent name is accepted; otherwise the name passes if any one of the three format checks
     * recognizes it, so a name rejected by two of them is still accepted when the third knows it.
     */
    public static boolean isFileSupported(final String fileName){
        if( !StringUtil.isValid( fileName )){
            return true;
        }
        if( !SupportedFileType.isFileTypeSupported( fileName ) &&
                !UnCompressUtil.isSupportedCompressedFormat(fileName) &&
                !FileUtil.isTarFile(fileName)) {
            return false;
        }
        return true;
    }
    /**
     * In memory mode the size is checked before decompressing, from an estimate; in the disk modes
     * it is checked after writing, from the real decompressed file length. The second argument to
     * validate is true in every compressed branch and false in the uncompressed ones.
     */
    protected static void readCompressedData(final HttpServletRequest request, final Mode mode, final ContentEncoding contentEncoding,
                                             final InputStream iStream, final FileIdentifier fid) throws Exception {
        s_logger.info("Reading compressed data");

        switch(mode) {
            case READ_TO_MEMORY:
                MemorySizeValidator.validate(request.getContentLengthLong() * MemorySizeValidator.COMPRESSED_FILE_SIZE_MULTIPLE, true); //estimates the uncompressed size as 6 times the content length
                final List<String> content = new ArrayList<String>();
                // The memory helper returns all decompressed bytes at once, and they are decoded
                // as UTF-8.
                final byte[] binary = readBinaryPayload(contentEncoding, iStream, new HttpUncompressUtilMemory());

                final String text = new String(binary, StandardCharsets.UTF_8);
                // Scanner drops the line separators, so "a\nb\n" gives ["a", "b"] with no empty
                // last entry, and empty text gives an empty list.
                final Scanner scanner = new Scanner(text);
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    content.add(line);
                }
                scanner.close();
                fid.setContent(content);

                break;
            case WRITE_TO_DISK:
                // The file helper writes the decompressed output to the identifier's path, and the
                // size check then measures that file.
                readBinaryPayloadAndValidate(contentEncoding, iStream, fid);
                MemorySizeValidator.validate(new File(fid.getPath()).length(), true);

                break;
            case WRITE_TO_DISK_THEN_READ_TO_MEMORY:
                readBinaryPayloadAndValidate(contentEncoding, iStream, fid);
                MemorySizeValidator.validate(new File(fid.getPath()).length(), true);
                // Content is loaded only after the file's size has passed validation, so an
                // oversized result is never read into memory.
                fid.setContent(UncompressedContentReader.read(fid.getPath()));
                break;

            // DO_NOT_READ cannot reach this switch because readPayload returns first.
            default:
                break;
        }
    }

    protected static void readUnCompressedData(final HttpServletRequest request, final Mode mode, final InputStream iStream, final FileIdentifier fid) throws Exception {
        s_logger.info("Reading uncompressed Data in the mode: " + mode);

        switch(mode) {
            case READ_TO_MEMORY:
                // The stream is read directly, with no further size check than the one made in
                // readPayload.
                final List<String> content = UncompressedContentReader.read(iStream);
                fid.setContent(content);

                break;
            case WRITE_TO_DISK:
                writeUncompressedDataToDisk(iStream, fid);
                // Measuring the stored file covers locations, whose size was passed to the earlier
                // check as -1.
                MemorySizeValidator.validate(new File(fid.getPath()).length(), false);

                break;
            case WRITE_TO_DISK_THEN_READ_TO_MEMORY:
                writeUncompressedDataToDisk(iStream, fid);
                // The data is read back from the file just written rather than from the stream,
                // which that write has already consumed.
                fid.setContent( FileUtil.readFileContents(fid.getPath()) );

                break;

            default:
                break;
        }
    }

    protected static void writeUncompressedDataToDisk(final InputStream iStream, final FileIdentifier fid) throws Exception {
        // A null stream is reported as missing content rather than failing inside the channel.
        if( iStream == null ){
            throw new IllegalStateException(NO_CONTENT);
        }

        // Parent folders are created first, because FileOutputStream cannot create missing
        // directories.
        FileUtil.createParentDirectory(fid.getPath());
        try (final ReadableByteChannel rbc = Channels.newChannel( iStream );
             final FileOutputStream fos = new FileOutputStream( fid.getPath() )) {
            // Starting at offset 0 with a count of Long.MAX_VALUE copies the blocking stream until
            // it ends; the output stream truncates any existing file first.
            fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
        }

        File storedFile = new File(fid.getPath());
        // A zero-byte result counts as no content even though the file was created.
        if (!storedFile.exists() || storedFile.length() == 0) {
            throw new IllegalStateException(NO_CONTENT);
        }
    }

    protected static InputStream getInputStream(final String location, final Part part, final HttpServletRequest request) throws Exception {
        // A part is returned before any location handling, so a location parameter is ignored for
        // multipart uploads.
        if (part != null) { //if it is a multipart case
            return part.getInputStream();
        }

        // Any string that java.net.URL accepts is treated as remote; a plain path such as
        // "/uploads/a.csv" has no protocol and is opened as a local file.
        final boolean isRemote = isRemoteLocation(location);
        s_logger.error("Is Remote location: " + isRemote);

        final String headers = request.getParameter(HEADERS);
        s_logger.error("WEB Remote Location Headers: " + (StringUtil.isValid(headers) ? "[provided]" : "[none]"));

        try {
            if( isRemote ) {
                URL url = new URL(location);
                // The host is checked before connecting, so no request is ever sent to a blocked
                // address.
                checkLocationHost(url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(Boolean.TRUE);
                // Allows 120000 ms (2 minutes) to connect and 1800000 ms (30 minutes) between
                // reads, for large downloads.
                connection.setConnectTimeout(120000);
                connection.setReadTimeout(1800000);
                connection.setRequestMethod("GET");
                // Because redirects are followed inside connect(), the final host is known only
                // afterwards, which is why the host is checked a second time below.
                connection.setInstanceFollowRedirects(Boolean.TRUE);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");

                //headers come from the "headers" JSON parameter, otherwise from "location-" prefixed params and headers
                Map<String, String> webLocationHeaders = PayloadReaderOne.getWebLocationHeaders(headers);
                // The prefixed parameters and headers are used only when the JSON gives no usable
                // entry: when it is absent, invalid, or has only blank keys or values.
                if (webLocationHeaders.isEmpty() || webLocationHeaders.size() < 1){
                    webLocationHeaders = PayloadReaderOne.getAPILocationHeaders(request);
                }

                // setRequestProperty replaces an earlier value, so a caller-supplied "User-Agent"
                // overrides the default set above.
                for (Map.Entry<String, String> entry : webLocationHeaders.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
                connection.connect();
                // getResponseCode waits for the response, and for a 4xx or 5xx code getInputStream
                // throws; the catch below turns that into NO_DATA_IN_LOCATION.
                s_logger.info("Downloading object of size: " + connection.getContentLengthLong() + ", HTTP response code: " + connection.getResponseCode());
                checkLocationHost(connection.getURL()); //where a redirect led

                return connection.getInputStream();
            } else {
                File file = new File(location);
                //a local location is read only inside the upload folder
                final String uploadDir = FileUtil.getUploadDirAbsFilePath();
                // Canonical paths resolve ".." and symbolic links, and the appended separator
                // stops a sibling folder such as "/data/upload2" from matching the prefix
                // "/data/upload".
                if (!file.getCanonicalPath().startsWith(new File(StringUtil.isValid(uploadDir) ? uploadDir : FileUtil.UPLOAD_DIR_DEFAULT).getCanonicalPath() + File.separator)) {
                    throw new IllegalArgumentException(location + " is outside the upload folder");
                }

                return new FileInputStream(file);
            }
        } catch (final Exception e) {
            s_logger.error("Failed in getInputStream: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException(NO_DATA_IN_LOCATION + location);
        }
    }

    /**
     * A location on this machine or on its private network is fetched only when its host is one of the
     * comma-separated hosts of the system property locationHosts.
     */
    protected static void checkLocationHost(final URL url) throws IOException {
        // Entries are compared with the host exactly, with no trimming or case folding, so a
        // listed " b.com" with a leading space does not match "b.com".
        if (Arrays.asList(System.getProperty(LOCATION_HOSTS, "").split(",")).contains(url.getHost())) {
            return;
        }
        // Every address the host resolves to is checked, and a single private one rejects the
        // whole location.
        for (InetAddress address : InetAddress.getAllByName(url.getHost())) {
            // The IPv6 mask covers the fc00::/7 unique-local range, which isSiteLocalAddress does
            // not: for fd12::1 the first byte is 0xfd, and 0xfd & 0xfe gives 0xfc.
            if (address.isLoopbackAddress() || address.isAnyLocalAddress() || address.isLinkLocalAddress() || address.isSiteLocalAddress()
                    || (address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc)) {
                throw new IllegalArgumentException(url.getHost() + " is an address of this machine or its private network");
            }
        }
    }

    public static boolean isRemoteLocation(final String location) {
        try {
            // Constructing the URL is only a syntax test; nothing is opened here, and a null or
            // protocol-less string throws and yields false.
            new URL(location);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Looks in this order: the Content-Encoding header, a parameter of the same name, a rejection
     * of known unsupported types, the location's extension, then the raw file name's extension.
     * Null means the payload is treated as uncompressed.
     */
    public static ContentEncoding getContentEncoding(final HttpServletRequest request, final String fileLocation) {
        try {
            String ceString = null;

            final Enumeration<String> headerNames = request.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String key = headerNames.nextElement();

                // Header-name case varies between clients, so names are compared ignoring case and
                // the first match wins.
                if (key.equalsIgnoreCase(CONTENT_ENCODING)) {
                    String value = request.getHeader(key);

                    ceString = value;
                    break;
                }
            }
            if (ceString == null) {
                ceString = request.getParameter(CONTENT_ENCODING);
            }

            if (ceString != null) {
                // A value that fromType does not recognize falls through to the unsupported check
                // and then to inference from the extension.
                ContentEncoding contentEncoding = ContentEncoding.fromType(ceString);
                if (contentEncoding != null) {
                    return contentEncoding;
                }
            }
            // A recognized but unsupported type aborts, and the catch below rethrows it so it
            // reaches the caller instead of being swallowed as null.
            if (ContentEncodingUnsupported.fromType(ceString) != null) {
                throw new IllegalArgumentException(ceString + UNSUPPORTED_ENCODING);
            }
            if (StringUtil.isValid(fileLocation)) {
                return computeContentEncodingFromLocation(fileLocation);
            }
            final String fileName = request.getParameter(RAW_FILE_NAME);
            if (StringUtil.isValid(fileName)) {
                return computeContentEncodingFromLocation(fileName);
            }

            // if (rawFileName) found, then infer encoding from that
            // otherwise, content encoding is null
            return null;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (final Exception e) {
            // Any other failure is logged and treated as no encoding, so the payload is then read
            // as uncompressed.
            s_logger.error("Failed to compute content encoding: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    public static ContentEncoding computeContentEncodingFromLocation(final String location) {
        String fileExtension = FilenameUtils.getExtension(location);

        //if it's a url, it may have query parameters after the extension.
        final int questionIndex = fileExtension.indexOf('?');
        if (questionIndex != -1) {
            fileExtension = fileExtension.substring(0, questionIndex);

        }
        return ContentEncoding.fromType(fileExtension);
    }

    /**
     * This method uncompresses the payload and store in a file and validate the file content
     * @param contentEncoding The encoding type (tgz, tar, gzip, lz4 etc)
     * @param iStream The input stream to be uncompressed
     * @param fid The file path is extracted from this parameter where content is stored
     * @throws Exception
     */
    protected static void readBinaryPayloadAndValidate(ContentEncoding contentEncoding, InputStream iStream, FileIdentifier fid) throws Exception {
        // The returned bytes are ignored here: the file helper's output is the file at the
        // identifier's path.
        readBinaryPayload(contentEncoding, iStream, new HttpUncompressUtilFile(fid.getPath()));

        File storedFile = new File(fid.getPath());
        // An empty or missing file after decompression is reported as no content.
        if (!storedFile.exists() || storedFile.length() == 0) {
            throw new IllegalStateException(NO_CONTENT);
        }
    }

    public static byte[] readBinaryPayload(final ContentEncoding contentEncoding, final InputStream iStream, final HttpUncompressUtil httpUncompressUtil) throws IOException {
        // One dispatch serves both the memory and the file helper, so adding a format means a new
        // case here and a new method on HttpUncompressUtil.
        switch (contentEncoding) {
            case ZIP:
                s_logger.info("It's zip format");
                return httpUncompressUtil.uncompressZip(iStream);
            case GZ:
                s_logger.info("It's application/gzip format");
                return httpUncompressUtil.uncompressGZ(iStream);
            case XZ:
                s_logger.info("It's xz format");
                return httpUncompressUtil.uncompressXZ(iStream);
            case Z:
                s_logger.info("It's z format");
                return httpUncompressUtil.uncompressZ(iStream);
            case LZMA:
                s_logger.info("It's lzma format");
                return httpUncompressUtil.uncompressLZMA(iStream);
            case DEFLATE:
                s_logger.info("It's deflate format");
                return httpUncompressUtil.uncompressDEFLATE(iStream);
            case SNAPPY:
                s_logger.info("It's sz format");
                return httpUncompressUtil.uncompressSZ(iStream);
            case LZ4:
                s_logger.info("It's lz4 format");
                return httpUncompressUtil.uncompressLZ4(iStream);
            case ZSTD:
                s_logger.info("It's zstd format");
                return httpUncompressUtil.uncompressZSTD(iStream);
            case BZ2:
                s_logger.info("It's bz2 format");
                return httpUncompressUtil.uncompressBZ2(iStream);
            case TAR:
                s_logger.info("It's tar format");
                return httpUncompressUtil.uncompressTAR(iStream);
            case TGZ:
                s_logger.info("It's tgz format");
                return httpUncompressUtil.uncompressTGZ(iStream);

            // Reached by any ContentEncoding constant that has no case above.
            default:
                s_logger.info("File format not supported");
                throw new IllegalArgumentException( contentEncoding + " format not supported yet. We support only " + ContentEncoding.getSupportedEncodings() + " formats.");
        }
    }

    public static FileIdentifier generateFilePath(final HttpServletRequest request) {
        // An as-is name in the request attributes wins, then the fileName parameter with a time
        // suffix, and otherwise a random name.
        String fileName = request.getParameter(FILE_NAME);
        String fileNameAsIs = (String) request.getAttribute(FILE_NAME_AS_IS);

        if (StringUtil.isValid(fileNameAsIs)) {
            String filePathAsIs = (String) request.getAttribute(FILE_PATH_AS_IS);
            // Without a path attribute, the name is appended directly to the string returned for
            // today's shared folder.
            filePathAsIs = StringUtil.isValid(filePathAsIs) ? filePathAsIs : FileUtil.createTodaysSharedDir() + fileNameAsIs;
            return new FileIdentifier(fileNameAsIs, filePathAsIs);

        } else if (StringUtil.isValid(fileName)) {
            Calendar cal = Calendar.getInstance();
            // Fields are not zero-padded: at 14:05:09, "report.csv" becomes "report.csv--14-5-9".
            String fileSuffix = DASH + DASH + cal.get(Calendar.HOUR_OF_DAY) + DASH + cal.get(Calendar.MINUTE) + DASH + cal.get(Calendar.SECOND);

            String sharedDir = FileUtil.createTodaysSharedDir();
            String filePath = sharedDir + fileName + fileSuffix;
            // Normalizing removes "..", and Path.startsWith compares whole name elements, so a
            // name such as "../../x" that ends up outside the shared folder is rejected.
            if (!Paths.get(filePath).normalize().startsWith(Paths.get(sharedDir).normalize())) {
                throw new IllegalArgumentException(fileName + " is not a file name inside the shared folder");
            }

            return new FileIdentifier(fileName, filePath);
        } else {
            // With no name given, a random UUID keeps concurrent uploads from sharing a path, and
            // the file is stored as "api-<uuid>.txt".
            fileName = UUID.randomUUID() + ".txt";
            String filePathAsIs = FileUtil.createTodaysSharedDir() + API + fileName;
            return new FileIdentifier(fileName, filePathAsIs);
        }
    }

    /**
     * Only entries whose key and value are both valid are kept; on a parse or value error the
     * entries gathered so far are returned, and an empty map means none.
     */
    public static Map<String, String> getWebLocationHeaders(String jsonStr) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            if (!StringUtil.isValid(jsonStr)) {
                return map;
            }
            JSONObject jsonObj = new JSONObject(jsonStr);
            if(jsonObj.length() == 0) return map;

            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObj.getString(key);
                if ( StringUtil.isValid(key) && StringUtil.isValid(value)) {
                    map.put(key, value);
                }
            }
        } catch (final Exception e) {
            s_logger.error("Failed to convert JSON string to JSON object because: " + ExceptionUtil.getDetails(e));
        }
        return map;
    }

    public static Map<String, String> getAPILocationHeaders(HttpServletRequest request) {
        final Map<String, String> map = new HashMap<>();
        try {
            // Parameters go in first and headers second, so a header overrides a parameter with
            // the same stripped name, e.g. a "location-Accept" header beats a "location-Accept"
            // parameter.
            map.putAll(readLocationParams(request, ParamType.REQUEST));
            map.putAll(readLocationParams(request, ParamType.HEADER));
        } catch (final Exception e) {
            s_logger.error("Failed to getAPILocationHeaders: " + ExceptionUtil.getDetails(e));
        }
        return map;
    }

    /**
     * Selects which name enumeration and which getter readLocationParams uses.
     */
    private static enum ParamType{
        REQUEST,
        HEADER
    }

    public static Map<String, String> readLocationParams(final HttpServletRequest request, ParamType type){
        Map<String, String> result = new HashMap<>();
        try{
            Enumeration<String> paramNames = type == ParamType.HEADER ? request.getHeaderNames() : request.getParameterNames();

            while (paramNames.hasMoreElements()) {
                final String key = paramNames.nextElement();
                // Names without the "location-" prefix come back null and are skipped.
                final String paramKey = getLocationHeaderKey(key);
                if( !StringUtil.isValid(paramKey)){
                    continue;
                }
                // Both getters return only the first value when a name occurs more than once.
                final String paramValue =  type == ParamType.HEADER ? request.getHeader(key) : request.getParameter(key);
                // Any failure while enumerating is logged, and the entries collected before it are
                // still returned.
                result.put(paramKey, paramValue);
            }
        }catch(Exception e){
            s_logger.error("Failed to readLocationHeaderParams() - " + ExceptionUtil.getDetails(e));
        }
        return result;
    }

    public static String getLocationHeaderKey(final String key){
        try{
            // A null key throws inside the try and ends in the null return below, like any other
            // key without the prefix.
            if( !key.startsWith(LOCATION_DASH)){
                return null;
            }
            // replaceFirst takes a regex, but "location-" has no special characters, and since the
            // key starts with it the prefix is the first match: "location-X-Token" becomes
            // "X-Token".
            return key.replaceFirst(LOCATION_DASH, "");
        }catch(Exception e){
            s_logger.error("Failed to getLocationHeaderKey: " + ExceptionUtil.getDetails(e));
        }
        return null;
    }

    /**
     * Checks whether the given request is multipart or not.
     *
     * @param request - the http request
     * @return True if it is a Multipart request; otherwise false.
     */
    private static boolean isMultipartRequest(final HttpServletRequest request) {
        try {
            // The content type is lowercased and searched as a substring, so "Multipart/Form-Data;
            // boundary=xyz" also counts as multipart.
            if (request.getContentType() != null && request.getContentType().toLowerCase().indexOf("multipart/form-data")  > -1) {
                return true;
            }
        } catch (final Exception e){
            s_logger.error("Failed to determine whether the request is multipart - " + ExceptionUtil.getDetails(e));
        }
        return false;
    }

}
