/*
 * Static helpers that find configuration resources, build dated storage paths under an upload
 * root, write or append files, and unpack compressed uploads into lines of text. The configuration
 * loaders search the class loader first, then this class's package, and then, where they offer it,
 * the directory named by the uploadDir system property; they log any failure and return null. The
 * directory getters derive their path once from that same property and cache it in static fields,
 * so the value seen on the first call sticks, with "." used when it yields no valid path. Reading
 * an upload dispatches on the file name: tar entries are extracted under a -decompressed folder,
 * other recognised formats are decompressed beside the source and read, and plain files go
 * straight to UncompressedContentReader.
 */
package com.renvalor.util;

import com.renvalor.lang.util.ChinaUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.deflate.DeflateCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorInputStream;
import org.apache.commons.compress.compressors.lzma.LZMACompressorInputStream;
import org.apache.commons.compress.compressors.snappy.FramedSnappyCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;
import org.apache.commons.compress.compressors.z.ZCompressorInputStream;
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All state is static and shared across the whole process; each directory cache is filled by
 * whichever getter call comes first.
 */
public class FileUtil {

    private static final Logger s_logger = LogManager.getLogger(FileUtil.class);

    /**
     * Lazily filled caches of directory paths. Each getter sets its field from the uploadDir
     * system property on first use and returns it unchanged afterwards; only the M3 and run-metric
     * entries have a reset or setter in this class.
     */
    protected static String uploadDir;
    protected static String archivedDir;
    protected static String ycrashDir;
    protected static String ycrashM3Dir;
    protected static String runmetricDir;
    protected static String sharedDir;
    protected static String licenseDir;

    /**
     * Used as the IllegalArgumentException text when readFileContents catches a
     * MalformedInputException, which it raises itself for names that UnCompressUtil reports as
     * unsupported compressed formats.
     */
    public static final String COMPRESSED_FORMAT = "Failed to read the compressed file format you have sent. " +
            "We only support .zip, .gz, .xz, .lzma, .tgz, .z, .lz4, .sz, .deflate, compressed file formats.";

    /**
     * Names the system property holding the root for every generated directory;
     * UPLOAD_DIR_DEFAULT, the working directory, is used when the property yields no valid
     * absolute path.
     */
    public static final String UPLOAD_DIR_PROPERTY = "uploadDir";
    public static final String UPLOAD_DIR_DEFAULT = ".";
    public static final String LOG_DIR_PROPERTY = "logDir";
    /**
     * The matching getters append these subdirectory names to the upload root, e.g. with uploadDir
     * set to /data, getUploadDir gives /data/current and getArchivedDir gives /data/archived.
     */
    public static final String REAL_TIME_DIR = "current";
    public static final String ARCHIVED_DIR = "archived";
    public static final String YCRASH_DIR = "ycrash";
    public static final String M3_DIR = "ycrash-m3";
    public static final String SHARED_DIR = "shared";
    public static final String LICENSE_DIR = "license";
    public static final String RUNMETRIC_DIR = "runmetrics";
    
    /**
     * Resource names read by loadProperties in the XML properties format or, for the .json
     * entries, by loadGCSStorageProperties2; the -cn variants are chosen when
     * ChinaUtil.isChinese() is true.
     */
    public static final String CONNECTOR_PROPERTIES_LOCATION = "connector.xml";
    public static final String CONNECTOR_PROPERTIES_LOCATION_CHINA = "connector-cn.xml";
    public static final String PAYMENT_PROPERTIES_LOCATION = "payment.xml";
    public static final String GOOGLE_AUTHENTICATION_LOCATION = "google-authentication.xml";
    public static final String COUNTRIES_LIST_LOCATION = "country-list.xml";
    public static final String QUOTE_PRICING_LOCATION = "quote-pricing-details.xml";

    public static final String GOOGLE_CLIENT_ID = "CLIENT_ID";
    /**
     * Read as raw UTF-8 text by loadPropertiesBF rather than parsed as properties.
     */
    public static final String VERSION_FILE = "version.txt";
    public static final String SAML_PROPERTIES_LOCATION = "saml.xml";
    public static final String STORAGE_PROPERTIES_LOCATION = "storage.xml";
    public static final String STORAGE_PROPERTIES_LOCATION_CHINA = "storage-cn.xml";
    public static final String STORAGE_PROPERTIES_LOCATION_GCS = "storage-gcs.json";
    public static final String STORAGE_PROPERTIES_LOCATION_CHINA_GCS = "storage-gcs-cn.json";
    public static final String YC_PROPERTIES_LOCATION = "yc-config.xml";
    public static final String MAIL_PROPERTIES_LOCATION = "mail.xml";
    public static final String ACL_PROPERTIES_LOCATION = "acl.xml";
    public static final String KEY_REGISTRY_PROPERTIES_LOCATION = "key-registry.xml";
    public static final String JIRA_CONNECTOR_PROPERTIES_LOCATION = "jira.xml";
    public static final String SNOW_CONNECTOR_PROPERTIES_LOCATION = "snow.xml";
    public static final String AWS_ES_CONF_LOCATION = "aws-es-conf.xml";

    /**
     * Separates the time prefix from the original name in generatePrefixedFileName, e.g.
     * 14-5-9--gc.log; NAME_DELIMITER_LEN holds its length of 2 for code that splits such names.
     */
    public static final String NAME_DELIMITER = "--";

    /**
     * Picks the region-specific connector file when ChinaUtil.isChinese() is true; either way the
     * result is null if the file can't be found or parsed.
     */
    public static Properties loadConnectorProperties(){
        if (ChinaUtil.isChinese()){
            return loadProperties(CONNECTOR_PROPERTIES_LOCATION_CHINA);
        }
        return loadProperties(CONNECTOR_PROPERTIES_LOCATION);
    }

    public static Properties loadPaymentProperties(){
        return loadProperties(PAYMENT_PROPERTIES_LOCATION);
    }

    public static Properties loadGoogleAuthenticationProperties(){
        return loadProperties(GOOGLE_AUTHENTICATION_LOCATION);
    }

    public static Properties loadQuotePricingProperties(){
        return loadProperties(QUOTE_PRICING_LOCATION);
    }
    /**
     * Gives back the version file's whole text, not a Properties object, because it goes through
     * loadPropertiesBF.
     */
    public static String loadVersionFile(){
        return loadPropertiesBF(VERSION_FILE);
    }

    public static Properties loadSamlProperties(){
        return loadProperties(SAML_PROPERTIES_LOCATION);
    }

    public static Properties loadStorageProperties(){
        if (ChinaUtil.isChinese()){
            return loadProperties(STORAGE_PROPERTIES_LOCATION_CHINA);
        }
        return loadProperties(STORAGE_PROPERTIES_LOCATION);
    }

    /**
     * Parses the storage settings as JSON rather than XML properties; null when the resource is
     * missing or malformed.
     */
    public static JSONObject loadGCSStorageProperties(){
        if (ChinaUtil.isChinese()){
            return loadGCSStorageProperties2(STORAGE_PROPERTIES_LOCATION_CHINA_GCS);
        }
        return loadGCSStorageProperties2(STORAGE_PROPERTIES_LOCATION_GCS);
    }

    public static Properties loadYCProperties(){
        return loadProperties(YC_PROPERTIES_LOCATION);
    }

    public static Properties loadMailProperties(){
        return loadProperties(MAIL_PROPERTIES_LOCATION);
    }

    public static Properties loadACLProperties(){
        return loadProperties(ACL_PROPERTIES_LOCATION);
    }

    public static Properties loadKeyRegistryProperties(){
        return loadProperties(KEY_REGISTRY_PROPERTIES_LOCATION);
    }

    public static Properties loadJIRAProperties(){
        return loadProperties(JIRA_CONNECTOR_PROPERTIES_LOCATION);
    }

    public static Properties loadSnowProperties(){
        return loadProperties(SNOW_CONNECTOR_PROPERTIES_LOCATION);
    }

    public static Properties loadAWSESConfProperties(){
        return loadProperties(AWS_ES_CONF_LOCATION);
    }

    /**
     * Loads the whole file into memory in one call, so it suits only files that fit on the heap.
     * Any failure, whether a missing file or bad path syntax, is logged and turned into null.
     */
    public static byte[] readBinary(String filePath){
        try{
            Path path = Paths.get(filePath);
            byte fileContents [] = Files.readAllBytes(path);

            return fileContents;
        }catch (Exception e){
            s_logger.error("Failed to read the file: " + filePath + ", Exception: "+ ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Looks the name up at the class loader root first, then through Class.getResourceAsStream,
     * which resolves a name without a leading slash against this class's package. The stream is
     * opened only to test presence and is closed in the finally block; lookup errors are logged
     * and reported as false.
     */
    public static Boolean fileExistsInClasspath(String fileName){
        InputStream in = null;
        try {
            in = FileUtil.class.getClassLoader().getResourceAsStream(fileName);
            if(in == null){
                in = FileUtil.class.getResourceAsStream(fileName);
            }
            return in != null ? Boolean.TRUE : Boolean.FALSE;

        }catch(Exception e){
            s_logger.error("Failed to load the file: "+ fileName);
        }finally{
            try{
                if(in != null){
                    in.close();
                    in = null;
                }
            }catch(Exception e){

            }
        }
        return Boolean.FALSE;
    }

    /**
     * Checks the file system only, not the classpath; a null path makes the File constructor
     * throw, which is caught and reported as false.
     */
    public static Boolean exists(String filePath){
        try {
            File file = new File(filePath);
            return file.exists();
        }catch (Exception e){
            s_logger.error("Failed to load the file: " + filePath + ", Exception: "+ ExceptionUtil.getDetails(e));
            return Boolean.FALSE;
        }
    }

    /**
     * Holds the HTML option list that getCountryList builds once; since it is public and
     * non-final, any caller can replace it or clear it to force a rebuild.
     */
    public static String s_countries;

    /**
     * Builds on the first call and reuses the string afterwards; a failed build yields an empty
     * string, which is non-null and so is cached as well.
     */
    public static String getCountryList(){
        if (s_countries == null){
            s_countries = buildCountryList();
        }
        return s_countries;
    }

    /**
     * Emits a disabled placeholder option, then one option per entry, where each entry's value and
     * visible text are the same country name. If the file can't be loaded, the null Properties
     * makes keySet throw and an empty string comes back.
     */
    public static String buildCountryList(){
        try {
            Properties countryProperties = FileUtil.loadProperties(FileUtil.COUNTRIES_LIST_LOCATION);
            Set<Object> countryKeys = countryProperties.keySet();
            StringBuilder builder = new StringBuilder("<option value=\"\" class = \"placeholder-color\" disabled selected>Select Country *</option>");
            // Walks keys country1 to countryN, N being the number of keys, so the output follows
            // the numeric suffix rather than the unordered key set of Properties.
            for (int i=1; i<=countryKeys.size(); i++){
                // The numbering must run unbroken from 1: with keys country1 and country3 only,
                // country2 is looked up, its null is appended as the text null, and country3 is
                // never reached.
                String countryName = countryProperties.getProperty("country"+i);
                builder.append("<option value=\""+countryName+"\">"+countryName+"</option>");
            }
            return builder.toString();
        }catch (Exception e){
            s_logger.error("Failed to load the countries: " + FileUtil.COUNTRIES_LIST_LOCATION + ", Exception: "+ ExceptionUtil.getDetails(e));
            return new String();
        }
    }

    /**
     * Tries three sources in order: the class loader root, the path relative to this class's
     * package, and a file in the uploadDir directory. Content must be in the XML format read by
     * loadFromXML. When no source is found the stream stays null, loadFromXML throws, and the
     * method logs and returns null. The stream is closed in finally whichever source supplied it.
     */
    public static Properties loadProperties(String fileName){
        InputStream in = null;
        try{
            in = FileUtil.class.getClassLoader().getResourceAsStream(fileName);
            if(in == null){
                in = FileUtil.class.getResourceAsStream(fileName);
            }
            if (in == null){
                in = getInputStreamFromUploadDir(fileName);
            }
            Properties connectorProperties = new Properties();
            connectorProperties.loadFromXML(in);
            return connectorProperties;
        }catch (Exception e){
            s_logger.error("Failed to read the properties: " + fileName + ", Exception: "+ ExceptionUtil.getBriefDetails(e));
            return null;
        }finally{
            try{
                if(in != null){
                    in.close();
                    in = null;
                }
            }catch(Exception e){

            }
        }
    }

    /**
     * Joins the uploadDir property and the file name with the platform separator. When the
     * property is unset, the joined path begins with the text null, so opening normally fails. Any
     * failure is logged and reported as null for the caller to deal with.
     */
    private static InputStream getInputStreamFromUploadDir(String fileName){
        try{
            String uploadDirectory = System.getProperty(UPLOAD_DIR_PROPERTY);
            String licenseFilePath = uploadDirectory + File.separator + fileName;
            System.out.println("Trying to load file from: " + licenseFilePath);
            File licenseFileLocation = new File(licenseFilePath);
            return new FileInputStream(licenseFileLocation);
        } catch (Exception e) {
            s_logger.error("Failed to load properties from upload Dir: " + fileName + ", Exception: "+ ExceptionUtil.getBriefDetails(e));
            return null;
        }
    }

    /**
     * Returns the resource's full text decoded as UTF-8 instead of a Properties object. Compared
     * with loadProperties it adds one step: the name is also tried as a path relative to the
     * working directory before the uploadDir directory. When every source fails, reading from the
     * null stream throws and null is returned.
     */
    public static String loadPropertiesBF(String fileName){
        s_logger.info("loadPropertiesBF() -> fileName - "+fileName);
        InputStream in = null;
        try{
            in = FileUtil.class.getClassLoader().getResourceAsStream(fileName);
            if(in == null){
                s_logger.info("inputstream is NULL - 1");
                in = FileUtil.class.getResourceAsStream(fileName);
            }
            if (in == null){
                s_logger.info("inputstream is NULL - 2");
                in = new File(fileName).isFile() ? new FileInputStream(fileName) : null;
            }
            if (in == null){
                s_logger.info("inputstream is NULL - 3");
                in = getInputStreamFromUploadDir(fileName);
            }
            // Collects the bytes in 1 KB chunks until read returns -1 and decodes only once at the
            // end, so a multi-byte UTF-8 character split across two chunks still comes out whole.
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            return result.toString("UTF-8");
        }catch (Exception e){
            s_logger.error("Failed to read the properties: " + fileName + ", Exception: "+ ExceptionUtil.getBriefDetails(e));
            return null;
        }finally{
            try{
                if(in != null){
                    in.close();
                    in = null;
                }
            }catch(Exception e){

            }
        }
    }


    /**
     * Only GCSReader's class loader is consulted, so the file must be on that loader's classpath;
     * no uploadDir fallback applies. InputStreamReader gets no charset and so decodes with the
     * platform default. A missing resource makes the reader constructor throw on the null stream,
     * and that failure, like a parse error, is logged and gives null.
     */
    public static JSONObject loadGCSStorageProperties2(String fileName) {
        JSONObject jsonObject = null;
        InputStream is = null;
        try{
            is = GCSReader.class
                    .getClassLoader()
                    .getResourceAsStream(fileName);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            JSONTokener tokener = new JSONTokener(bufferedReader);
            jsonObject = new JSONObject(tokener);
            return jsonObject;
        } catch (Exception e) {
            s_logger.error("Failed to read GCS storage file - "+ExceptionUtil.getBriefDetails(e));
        } finally {
            try {
                if(is != null){
                    is.close();
                    is = null;
                }
            } catch (Exception e) {

            }
        }
        return jsonObject;
    }

    /**
     * Resolves the uploadDir property to an absolute path against the working directory; with the
     * property unset, new File(null) throws and the method returns null.
     */
    public static String getUploadDirAbsFilePath(){
        try{
            String uploadDirectory = System.getProperty(UPLOAD_DIR_PROPERTY);
            return new File(uploadDirectory).getAbsolutePath();
        } catch (Exception e) {
            s_logger.error("Failed to get upload dir: "+ ExceptionUtil.getDetails(e));
            return null;
        }
    }
    
    /**
     * Appends REAL_TIME_DIR to the upload root once and caches the result, e.g. uploadDir=/data
     * gives /data/current. If the root fails StringUtil.isValid, the relative path ./current is
     * cached instead. Changing the system property after the first call has no effect.
     */
    public static String getUploadDir(){
        if(uploadDir != null){
            return uploadDir;
        }
        String uploadDirectory = getUploadDirAbsFilePath();
        if(StringUtil.isValid(uploadDirectory)){
            uploadDir = uploadDirectory;
        }else{
            uploadDir = UPLOAD_DIR_DEFAULT;
        }
        uploadDir = uploadDir + File.separatorChar + REAL_TIME_DIR;

        return uploadDir;
    }

    public static String getYcrashDir(){
        if(ycrashDir != null){
            return ycrashDir;
        }
        String uploadDirectory = getUploadDirAbsFilePath();
        if(StringUtil.isValid(uploadDirectory)){
            ycrashDir = uploadDirectory;
        }else{
            ycrashDir = UPLOAD_DIR_DEFAULT;
        }
        // Unlike getUploadDir, a separator is added only when the root lacks a trailing one, so a
        // root of / gives /ycrash rather than //ycrash.
        ycrashDir = ycrashDir + (ycrashDir.endsWith(File.separator)?"":File.separatorChar) + YCRASH_DIR;
        return ycrashDir;
    }

    /**
     * Clears the cache so the next getM3Dir call recomputes the path from the current uploadDir
     * property.
     */
    public static void resetM3Dir(){
        ycrashM3Dir = null;
    }

    /**
     * Same caching and separator handling as getYcrashDir, with M3_DIR as the last segment;
     * resetM3Dir is the only way this class drops the cached value.
     */
    public static String getM3Dir(){
        if(ycrashM3Dir != null){
            return ycrashM3Dir;
        }
        String uploadDirectory = getUploadDirAbsFilePath();
        if(StringUtil.isValid(uploadDirectory)){
            ycrashM3Dir = uploadDirectory;
        }else{
            ycrashM3Dir = UPLOAD_DIR_DEFAULT;
        }
        ycrashM3Dir = ycrashM3Dir + (ycrashM3Dir.endsWith(File.separator)?"":File.separatorChar) + M3_DIR;
        return ycrashM3Dir;
    }

    /**
     * Root for archived uploads; generateArchivedFilePath, generatePrefixedArchivedFilePath and
     * archiveFile add a per-day subfolder below it.
     */
    public static String getArchivedDir(){
        if(archivedDir != null){
            return archivedDir;
        }
        String uploadDirectory = getUploadDirAbsFilePath();
        if(StringUtil.isValid(uploadDirectory)){
            archivedDir = uploadDirectory;
        }else{
            archivedDir = UPLOAD_DIR_DEFAULT;
        }
        archivedDir = archivedDir + File.separatorChar + ARCHIVED_DIR;

        return archivedDir;
    }

    /**
     * Overrides the cached run-metric directory. getRunMetricDir returns the given path as it is,
     * and passing null makes the next call derive the path from uploadDir again.
     */
    public static void setTmpRunMetricDir(String tmpPath){
        runmetricDir = tmpPath;
    }

    /**
     * Same lazy pattern as getArchivedDir, unless setTmpRunMetricDir has already supplied a path.
     */
    public static String getRunMetricDir(){
        if(runmetricDir != null){
            return runmetricDir;
        }
        String uploadDirectory = getUploadDirAbsFilePath();
        if(StringUtil.isValid(uploadDirectory)){
            runmetricDir = uploadDirectory;
        }else{
            runmetricDir = UPLOAD_DIR_DEFAULT;
        }
        runmetricDir = runmetricDir + File.separatorChar + RUNMETRIC_DIR;
        return runmetricDir;
    }

    /**
     * Within this class it is reached through createTodaysSharedDir, which adds a dated subfolder
     * beneath it.
     */
    protected static String getSharedDir(){
        if(sharedDir != null){
            return sharedDir;
        }
        String uploadDirectory = getUploadDirAbsFilePath();
        if(StringUtil.isValid(uploadDirectory)){
            sharedDir = uploadDirectory;
        }else{
            sharedDir = UPLOAD_DIR_DEFAULT;
        }
        sharedDir = sharedDir + File.separatorChar + SHARED_DIR;

        return sharedDir;
    }

    /**
     * Within this class it is reached through createTodaysLicenseDir, which adds a dated subfolder
     * beneath it.
     */
    protected static String getLicenseDir(){
        if(licenseDir != null){
            return licenseDir;
        }
        String uploadDirectory = getUploadDirAbsFilePath();
        if(StringUtil.isValid(uploadDirectory)){
            licenseDir = uploadDirectory;
        }else{
            licenseDir = UPLOAD_DIR_DEFAULT;
        }
        licenseDir = licenseDir + File.separatorChar + LICENSE_DIR;

        return licenseDir;
    }

    /**
     * Returns false only when the token parses as an int below 100 and at most three tokens
     * remain; non-numeric tokens, numbers of 100 or more, and numbers with more tokens after them
     * give true. For example ("42", 2) gives false, ("42", 5) gives true and ("abc", 1) gives
     * true. Negative numbers also count as below 100.
     */
    public static boolean notTwoDigitIntAndNotAtEnd(String token, int remainingTokens){
        try {
            int value = Integer.valueOf(token);
            if (value < 100 && remainingTokens <= 3){
                return Boolean.FALSE;
            }
        }catch (Exception e){}
        return Boolean.TRUE;
    }

    /**
     * Takes the bare file name and drops its trailing run of digits and dashes, e.g. gc-12-34
     * becomes gc and app.log-9-5-3 becomes app.log, undoing the suffix generateFilePath adds.
     * Invalid names come back unchanged.
     */
    public static String extractFileNameWithOutSuffix(String filePath){
        String originalFileName = extractFileName(filePath);
        try {

            if (!StringUtil.isValid(originalFileName)){
                return originalFileName;
            }
            int index = originalFileName.length();

            // Strip the trailing run of digits and dashes
            while (index >= 0){
                // Decrementing before the read makes the first character examined the last one.
                // When every character is a digit or dash, index reaches -1, charAt throws, and
                // the catch returns the whole name, so 123 stays 123.
                index--;
                char token = originalFileName.charAt(index);
                if (token != '-' && !Character.isDigit(token)){
                    break;
                }
            }

            // index is now the position of the last character to keep, hence the +1.
            return originalFileName.substring(0, index+1);

        }catch (Exception e){
            s_logger.error("Failed to extract File Name: " + ExceptionUtil.getDetails(e));
        }
        return originalFileName;
    }

    /**
     * Puts the name in the current-uploads directory with a time-of-day suffix; see the
     * two-argument overload.
     */
    public static String generateFilePath(String fileName){
        return generateFilePath(getUploadDir(), fileName);
    }

    /**
     * Builds today's archive folder and prefixes the name with the time of day, giving a path of
     * the form archived, then the day folder, then H-M-S--name.
     */
    public static String generatePrefixedArchivedFilePath(String fileName){
        Calendar cal = Calendar.getInstance();

        // The day folder is year-month-day with a 1-based month and no zero padding, so
        // single-digit months and days give one-digit segments.
        String subDirectory = (cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH));

        String archiveDir = getArchivedDir() + File.separatorChar + subDirectory + File.separatorChar;

        return generatePrefixedArchivedFilePath(archiveDir, fileName);
    }

    public static final int NAME_DELIMITER_LEN = NAME_DELIMITER.length();

    @Deprecated
    public static final String INVALID_INPUT_SEQUENCE = "Content in the file is not legal, unable to parse the Garbage Collection Log file.";

    public static final String TAR_FILE_EXTENSION = "tar";

    public static final String TMP_FOLDER_SUFFIX = "-folder";

    /**
     * Keeps only the part after the last separator, creates dir if needed, and joins its absolute
     * path to the time-prefixed name. A null or invalid name becomes an underscore, so at 9:05:03
     * the result ends in 9-5-3--_.
     */
    public static String generatePrefixedArchivedFilePath(String dir, String fileName){
        if(!StringUtil.isValid(fileName)){
            fileName = "_";
        }
        try{

            // Only File.separatorChar is searched, so where that is / a name containing
            // backslashes keeps them.
            int filePathIndex = fileName.lastIndexOf(File.separatorChar);
            if(filePathIndex != -1){
                fileName = fileName.substring(filePathIndex+1);
            }
        } catch (Exception e) {
            s_logger.error("Failed to figure out fileName: " + fileName+" "+ExceptionUtil.getDetails(e));
            fileName = "_";
        }
        // If createDirectory fails it returns null, and the getAbsolutePath call below then throws
        // out of this method.
        File createdDir = createDirectory(dir);

        return createdDir.getAbsolutePath() + File.separatorChar + generatePrefixedFileName(fileName);
    }

    /**
     * Time fields are not zero-padded: 9:05:03 gives 9-5-3-- and 14:30:59 gives 14-30-59--. Two
     * calls within the same second produce the same name.
     */
    public static String generatePrefixedFileName(String fileName){
        Calendar cal = Calendar.getInstance();

        String filePrefix = cal.get(Calendar.HOUR_OF_DAY)
                +"-"
                +cal.get(Calendar.MINUTE)
                +"-"
                +cal.get(Calendar.SECOND) + NAME_DELIMITER;

        return filePrefix + fileName;
    }

    /**
     * Like generatePrefixedArchivedFilePath but the time goes after the name, e.g. gc.log at
     * 9:05:03 becomes gc.log-9-5-3 inside today's archive folder.
     */
    public static String generateArchivedFilePath(String fileName){
        Calendar cal = Calendar.getInstance();

        String subDirectory = (cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH));

        String archiveDir = getArchivedDir() + File.separatorChar + subDirectory + File.separatorChar;

        return generateFilePath(archiveDir, fileName);
    }

    /**
     * Same name cleanup and directory creation as the prefixed variant, followed by a -H-M-S
     * suffix; extractFileNameWithOutSuffix strips exactly this kind of trailing digit-and-dash run
     * again.
     */
    public static String generateFilePath(String dir, String fileName){

        if(!StringUtil.isValid(fileName)){
            fileName = "_";
        }
        try{

            int filePathIndex = fileName.lastIndexOf(File.separatorChar);
            if(filePathIndex != -1){
                fileName = fileName.substring(filePathIndex+1);
            }
        } catch (Exception e) {
            s_logger.error("Failed to figure out fileName: " + fileName+" "+ExceptionUtil.getDetails(e));
            fileName = "_";
        }
        File createdDir = createDirectory(dir);

        Calendar cal = Calendar.getInstance();
        String fileSuffix = "-"+ cal.get(Calendar.HOUR_OF_DAY)
                +"-"
                +cal.get(Calendar.MINUTE)
                +"-"
                +cal.get(Calendar.SECOND);

        return createdDir.getAbsolutePath() + File.separatorChar + fileName + fileSuffix;
    }

    /**
     * Resolves against the current-uploads directory from getUploadDir.
     */
    public static String generateGraphImageEnterpriseFilePath(String fileName , String subFolder){
        return generateGraphImageEnterpriseFilePath(getUploadDir(), fileName, subFolder);
    }
    /**
     * Returns dir, then subFolder, then the name, but creates only dir itself; the subFolder level
     * is not created here. A null subFolder appears as the text null in the path.
     */
    public static String generateGraphImageEnterpriseFilePath(String dir, String fileName, String subFolder){

        if(!StringUtil.isValid(fileName)){
            fileName = "_";
        }
        try{

            int filePathIndex = fileName.lastIndexOf(File.separatorChar);
            if(filePathIndex != -1){
                fileName = fileName.substring(filePathIndex+1);
            }
        } catch (Exception e) {
            s_logger.error("Failed to figure out fileName: " + fileName+" "+ExceptionUtil.getDetails(e));
            fileName = "_";
        }
        File createdDir = createDirectory(dir);

        return createdDir.getAbsolutePath() + File.separatorChar + subFolder + File.separatorChar + fileName ;
    }

    /**
     * For an existing regular file the File itself is returned and nothing is created; for any
     * other path, including one that does not exist yet, the parent directories are made with
     * mkdirs. A path with no parent leaves parentDir null, the exists call throws, and null is
     * returned.
     */
    public static File createParentDirectory(String filePath){
        try{
            File file = new File(filePath);
            File parentDir = file.isFile() ? file : file.getParentFile();
            if(!parentDir.exists()){
                parentDir.mkdirs();
            }
            s_logger.info("Successfully created Directory: " + parentDir);
            return parentDir;
        } catch (Exception e) {
            s_logger.error("Failed to create directory "+ ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Makes the path absolute against the working directory and creates any missing levels. The
     * mkdirs result is not checked, so callers get the File back whether or not creation worked. A
     * null path makes the File constructor throw, which is logged and gives null.
     */
    public static File createDirectory(String dir){
        try{
            File fileSaveDir = new File(dir);
            File fileSaveAbsDir = fileSaveDir.getAbsoluteFile();
            if(!fileSaveAbsDir.exists()){
                fileSaveAbsDir.mkdirs();
            }
            return fileSaveAbsDir.getAbsoluteFile();
        } catch (Exception e) {
            s_logger.error("Failed to create directory "+ ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Extracts each non-directory tar entry under filePath-decompressed, keeping entry paths, and
     * appends the lines of each extracted file in archive order. The extracted files stay on disk.
     * Any exception, including an entry whose path resolves outside that folder, is logged and the
     * method returns null, discarding lines already collected.
     */
    public static List<String> unTar(String filePath){

        try (InputStream is = new FileInputStream(filePath)) {
            List<String> allContent = new ArrayList<>();
            // The input is read as a plain tar, with no decompression layer in between.
            TarArchiveInputStream tarArchiveInputStream = (TarArchiveInputStream) new ArchiveStreamFactory().createArchiveInputStream(ArchiveStreamFactory.TAR, is);
            TarArchiveEntry entry = null;
            String decompressedFile = filePath + "-decompressed";

            List<String> newContent = null;
            while ((entry = tarArchiveInputStream.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                } else {
                    File curfile = resolveEntryFile(decompressedFile, entry.getName());
                    File parent = curfile.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // IOUtils.copy stops at the end of the current entry because
                    // TarArchiveInputStream reports end of stream there, so each file receives
                    // only its own bytes.
                    try (FileOutputStream out = new FileOutputStream(curfile)) {
                        IOUtils.copy(tarArchiveInputStream, out);
                    }

                    // A null from the reader is skipped rather than added.
                    newContent = UncompressedContentReader.read(curfile.getPath());
                    if (newContent != null) {
                        allContent.addAll(newContent);
                    }
                }
            }
            tarArchiveInputStream.close();
            return allContent;
        }catch (Exception e){
            s_logger.error("Failed to read tar file."+ ExceptionUtil.getDetails(e));
        }
        return null;
    }

    /**
     * Joins the lines with no separator, so the lines a and b become ab. An empty or unreadable
     * file, and any other failure, surfaces as IllegalArgumentException carrying the cause's
     * message.
     */
    public static String readFileContentsAsSingleString(String filePath){
        try{
            List<String> contents = UncompressedContentReader.read(filePath);

            if(contents == null || contents.size() == 0){
                throw new IllegalArgumentException("There are no contents in the file");
            }

            StringBuilder singleLine = new StringBuilder();

            for (String string : contents){
                singleLine.append(string);
            }
            return singleLine.toString();
        } catch (Exception e){
            throw new IllegalArgumentException("Failed to read the file, because: "+e.getMessage());
        }
    }

    /**
     * Returns the last path segment as java.io.File sees it, e.g. /x/y/gc.log gives gc.log; a null
     * path is logged and returned as null.
     */
    public static String getFileName(String filePath){
        try{
            return new File(filePath).getName();
        }catch (Exception e){
            s_logger.error("Failed to generate file name: "+ExceptionUtil.getDetails(e));
            return filePath;
        }
    }

    /**
     * Dispatches on the file name: tar by extension first, then formats UnCompressUtil lists as
     * supported, otherwise plain text after rejecting names it lists as unsupported.
     * IllegalStateException passes through unchanged. Every other failure becomes
     * IllegalArgumentException, with the fixed COMPRESSED_FORMAT text for MalformedInputException.
     * A null or empty result is also turned into IllegalArgumentException, so a list returned
     * after the dispatch has at least one line. An invalid path returns null before any of this.
     */
    public static List<String> readFileContents(String filePath){

        if(!StringUtil.isValid(filePath)){
            return null;
        }
        List<String> lines = new ArrayList<>();
        String fileName = getFileName(filePath);
        var counter = 0;
        try{
            // isTarFile checks only the last extension, so x.tar is caught here but x.tar.gz is
            // not.
            if (isTarFile(filePath)){
                s_logger.info("Reading the file count: "+ ++counter);
                lines = unTar(filePath);
            }
            else if(UnCompressUtil.isSupportedCompressedFormat(fileName)){
                lines = decompressAndReadFileContents(filePath);
            }else{
                if (UnCompressUtil.isUnsupportedCompressedFormat(fileName)){
                    // counter is still 0 on this branch and serves only as the exception's length
                    // argument; the catch below replaces the exception with the COMPRESSED_FORMAT
                    // message.
                    throw new MalformedInputException(counter);
                }
                lines = UncompressedContentReader.read(filePath);
            }

        }catch (MalformedInputException e){
            s_logger.error("Failed to read file: "+filePath + ", because it's of compressed format" + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException(COMPRESSED_FORMAT);
        } catch (IllegalStateException e){
            throw e;
        }catch (Exception e){
            s_logger.error("Failed to read file: "+filePath + ", "+ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to read the file, because: "
                    + e.getMessage() +", "+ExceptionUtil.getDetails(e));
        }

        if(lines == null || lines.size() == 0){
            throw new IllegalArgumentException("There are no contents in the file");
        }
        return lines;
    }

    /**
     * Creates the parent folders, then writes the text in the platform default charset, replacing
     * any existing content. Errors are only logged, so the caller is not told whether the write
     * happened.
     */
    public static void writeReport(String filePath, String reportString){
        try {
            File file = new File(filePath);
            createDirectory(file.getParent());
            Files.write(Paths.get(filePath), reportString.getBytes());
        }catch (Exception e){
            s_logger.error("Failed to write to filePath: "+filePath+", "+ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Writes the bytes, truncating an existing file; errors are logged, not thrown.
     */
    public static void write(String filePath, byte[] content){
        try{
            File file = new File(filePath);
            createDirectory(file.getParent());
            Files.write(Paths.get(filePath), content);
        } catch (Exception e) {
            s_logger.error("Failed to write to file "+ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Moves the given file instead of copying it, so after a successful move the source path no
     * longer exists, and an existing target is overwritten.
     */
    public static void write(String filePath, File file){
        try{
            File targetFile = new File(filePath);
            createDirectory(targetFile.getParent());
            Files.move(file.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING); // copies when the target is on another filesystem
        } catch (Exception e) {
            s_logger.error("Failed to write to file "+ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Copies the stream into the file through Commons IO, creating the file or overwriting an
     * existing one.
     */
    public static void write(String filePath, InputStream is){
        try{
            File file = new File(filePath);
            createDirectory(file.getParent());
            FileUtils.copyInputStreamToFile(is, file);
        } catch (Exception e) {
            s_logger.error("Failed to write to file "+ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Writes each element followed by the platform line separator, encoded as UTF-8, replacing any
     * existing content.
     */
    public static void writeReport(String filePath, List<String> datas){
        try {
            File file = new File(filePath);
            createDirectory(file.getParent());
            Files.write(Paths.get(filePath), datas, Charset.forName("UTF-8"));
        }catch (Exception e){
           s_logger.error("Failed to write to file "+ExceptionUtil.getDetails(e));
        }
    }

    /**
     * A new file goes through writeReport. For an existing file the text is appended exactly as
     * given, with no separator added, so callers supply their own line breaks.
     */
    public static void writeOrAppend(String filePath, String reportString){
        try {
            File file = new File(filePath);
            createDirectory(file.getParent());
            if(!file.exists()){
                writeReport(filePath, reportString);
            }else{
                Files.write(Paths.get(filePath), reportString.getBytes(), StandardOpenOption.APPEND);
            }
        }catch (Exception e){
            s_logger.error("Failed to write to file "+ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Appending uses Files.write with no charset, which encodes as UTF-8, the same as the first
     * write through writeReport.
     */
    public static void writeOrAppend(String filePath, List<String> reportStrings){
        try {
            File file = new File(filePath);
            createDirectory(file.getParent());
            if(!file.exists()){
                writeReport(filePath, reportStrings);
            }else{
                Files.write(Paths.get(filePath), reportStrings, StandardOpenOption.APPEND);
            }
        }catch (Exception e){
            s_logger.error("Failed to write to file "+ExceptionUtil.getDetails(e));
        }
    }

    /**
     * For an existing file the whole stream is first buffered into a byte array and then appended;
     * a new file is written straight from the stream.
     */
    public static void writeOrAppend(String filePath, InputStream is) {
        try{
            File file = new File(filePath);
            createDirectory(file.getParent());
            if(!file.exists()){
                write(filePath, is);
            }else{
                Files.write(Paths.get(filePath), IOUtils.toByteArray(is), StandardOpenOption.APPEND);
            }
        } catch (Exception e) {
            s_logger.error("Failed to write to file "+ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Moves the file into today's archive folder and returns the new absolute path. renameTo is
     * tried first; when it fails, for example across file systems, moveFile runs with
     * REPLACE_EXISTING and overwrites any same-named file there. An exception from either step is
     * logged and gives null.
     */
    public static String archiveFile(String filePath) {

        try{
            File file = new File(filePath);

            Calendar cal = Calendar.getInstance();

            String subDirectory = (cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH));

            String archiveDir = getArchivedDir() + File.separatorChar + subDirectory + File.separatorChar;

            createDirectory(archiveDir);

            String archivedFilePath = archiveDir + file.getName();
            File archivedFile = new File(archivedFilePath);

            boolean isMoved = file.renameTo(archivedFile);
            if(isMoved){
                s_logger.info(filePath+" has been archived in the location: "+archivedFile);
            }else{
                s_logger.info("Failed to rename the file: "+filePath +", to the location: "+archivedFile);
                moveFile(file.getAbsolutePath(), archivedFile.getAbsolutePath());
            }
            return archivedFile.getAbsolutePath();

        }catch (Exception e){
            s_logger.error("Failed to move the file to archived folder"+ ExceptionUtil.getDetails(e));
        }
        return null;

    }

    /**
     * Only builds the target File in today's archive folder, creating the folder but not the file;
     * the name is what StringParserUtil.ploughFromLast returns for s3FilePath with '/'.
     */
    public static File getArchiveFilePath(String s3FilePath) {


            Calendar cal = Calendar.getInstance();

            String subDirectory = (cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH));

            String archiveDir = getArchivedDir() + File.separatorChar + subDirectory + File.separatorChar;

            createDirectory(archiveDir);

            String archivedFilePath = archiveDir + StringParserUtil.ploughFromLast(s3FilePath, "/", 1);

            return new File(archivedFilePath);
    }

    /**
     * Overwrites the target if present; unlike most helpers here, failures propagate as
     * IOException.
     */
    public static void copyFile(String sourceFilePath, String targetFilePath) throws IOException {

        Path source = Paths.get(sourceFilePath);
        Path target = Paths.get(targetFilePath);

        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);

        s_logger.info("Copied "+sourceFilePath+", to: "+targetFilePath);

    }

    /**
     * Throws IOException on failure, which archiveFile relies on to reach its catch and return
     * null.
     */
    public static void moveFile(String sourceFilePath, String targetFilePath) throws IOException {

        Path source = Paths.get(sourceFilePath);
        Path target = Paths.get(targetFilePath);

        Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);

        s_logger.info("Moved "+source+" to "+target);

    }

    /**
     * Creates the shared folder for the current day and returns it with a trailing separator, so a
     * file name can be appended directly, as copyFileToSharedDrive does.
     */
    public static String createTodaysSharedDir() {
        Calendar cal = Calendar.getInstance();

        String subDirectory = (cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH));

        String currentSharedDir = getSharedDir() + File.separatorChar + subDirectory + File.separatorChar;

        createDirectory(currentSharedDir);
        return currentSharedDir;
    }

    /**
     * Creates the license folder for the current day and returns it with a trailing separator,
     * ready for a file name to be appended.
     */
    public static String createTodaysLicenseDir() {
        Calendar cal = Calendar.getInstance();

        String subDirectory = (cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH));

        String currentLicenseDir = getLicenseDir() + File.separatorChar + subDirectory + File.separatorChar;

        createDirectory(currentLicenseDir);
        return currentLicenseDir;
    }

    /**
     * Copies into today's shared folder, leaving the archived file where it is, and never
     * overwrites. If that name already exists there, the existing shared path is returned just as
     * for a successful copy; other failures give null.
     */
    public static String copyFileToSharedDrive(String archivedFilePath){

        String sharedFilePath = null;
        try {
            File archivedFile = new File(archivedFilePath);

            String currentSharedDir = createTodaysSharedDir();

            sharedFilePath = currentSharedDir + archivedFile.getName();
            Files.copy(archivedFile.toPath(), new File(sharedFilePath).toPath());

            return sharedFilePath;
        } catch (FileAlreadyExistsException fae) {
            s_logger.error("File already exist: "+archivedFilePath +" - "+ExceptionUtil.getDetails(fae));
            return sharedFilePath;
        } catch (Exception e){
            s_logger.error("Failed to copy the file to shared folder: "+archivedFilePath +" - "+ExceptionUtil.getDetails(e));
        }
        return null;
    }

    /**
     * Builds a case-insensitive pattern from a backslash, the extension and a word boundary, so
     * .gz becomes \.gz\b and can match anywhere in the path: a.GZ and a.gz.1 both match while
     * a.gzip does not.
     */
    public static boolean stringMacher(String filePath, String extension){

        Pattern p = Pattern.compile("\\" + extension + "\\b", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(filePath);
        return m.find() ? true : false;
    }

    /**
     * True when the last extension contains the letters tar, e.g. x.tar, or any longer extension
     * that includes them.
     */
    public static boolean isTarFile(String filePath){

        if(!StringUtil.isValid(filePath)){
            return Boolean.FALSE;
        }
        String fileExtension = FilenameUtils.getExtension(filePath);
        return fileExtension.contains(TAR_FILE_EXTENSION);
    }

    /**
     * Each isXFile check rejects null or invalid paths up front and otherwise defers to the
     * matching ContentEncoding constant.
     */
    public static boolean isZipFile(String filePath){
        if(!StringUtil.isValid(filePath)){
            return Boolean.FALSE;
        }
        return ContentEncoding.ZIP.isFileType(filePath);

    }

    public static boolean isGZFile(String filePath){
        if(!StringUtil.isValid(filePath)){
            return Boolean.FALSE;
        }
        return ContentEncoding.GZ.isFileType(filePath);
    }

    public static boolean isXZFile(String filePath){
        if(!StringUtil.isValid(filePath)){
            return Boolean.FALSE;
        }
        return ContentEncoding.XZ.isFileType(filePath);
    }

    public static boolean isZFile(String filePath){
        if(!StringUtil.isValid(filePath)){
            return Boolean.FALSE;
        }
        return ContentEncoding.Z.isFileType(filePath);
    }

    public static boolean isLZMAFile(String filePath){
        if(!StringUtil.isValid(filePath)){
            return Boolean.FALSE;
        }
        return ContentEncoding.LZMA.isFileType(filePath);
    }

    public static boolean isDEFLATEFile(String filePath){
        if(!StringUtil.isValid(filePath)){
            return Boolean.FALSE;
        }
        return ContentEncoding.DEFLATE.isFileType(filePath);
    }

    public static boolean isSnappyFile(String filePath){
        if(!StringUtil.isValid(filePath)){
            return Boolean.FALSE;
        }
        return ContentEncoding.SNAPPY.isFileType(filePath);
    }

    public static boolean isLz4File(String filePath){
        if(!StringUtil.isValid(filePath)){
            return Boolean.FALSE;
        }
        return ContentEncoding.LZ4.isFileType(filePath);
    }

    public static boolean isZstandardFile(String filePath){
        if(!StringUtil.isValid(filePath)){
            return Boolean.FALSE;
        }
        return ContentEncoding.ZSTD.isFileType(filePath);
    }

    public static boolean isBZip2File(String filePath){
        if(!StringUtil.isValid(filePath)){
            return Boolean.FALSE;
        }
        return ContentEncoding.BZ2.isFileType(filePath);
    }

    public static boolean isTGZFile(String filePath){
        if(!StringUtil.isValid(filePath)){
            return Boolean.FALSE;
        }
        return ContentEncoding.TGZ.isFileType(filePath);
    }

    /**
     * Flattens the per-entry line lists in order; null or empty input gives null rather than an
     * empty list.
     */
    public static List<String> merge(List<List<String>> allFilesContent){
        if(allFilesContent == null || allFilesContent.size() == 0){
            return null;
        }
        List<String> unifiedContent = new ArrayList<>();
        for (List<String> aFile : allFilesContent){
            unifiedContent.addAll(aFile);
        }
        return unifiedContent;
    }

    /**
     * Zip archives are extracted entry by entry into a temporary -folder directory and their lines
     * merged. Every other format is decompressed to one sibling file, which is read and then
     * deleted. The format checks run in a fixed order and the first match wins; an unrecognised
     * format, or a decompressor that returns null, yields null.
     */
    public static List<String> decompressAndReadFileContents(String filePath) {

        if(!StringUtil.isValid(filePath)){
            return null;
        }
        File decompressedFile = null;
        String decompressedFolder = null;
        if(isZipFile(filePath)){
            decompressedFolder = filePath + TMP_FOLDER_SUFFIX;
            List<List<String>> allContents = decompressZipFileAndReadFileContents(decompressedFolder, filePath);
            return merge(allContents);
        }else if(isGZFile(filePath)){
            decompressedFile = decompressGZipFile(filePath);
        } else if(isXZFile(filePath)){
            decompressedFile = decompressXZFile(filePath);
        }else if(isZFile(filePath)){
            decompressedFile = decompressZFile(filePath);
        } else if(isLZMAFile(filePath)){
            decompressedFile = decompressLzmaFile(filePath);
        }else if(isDEFLATEFile(filePath)){
            decompressedFile = decompressDeflateFile(filePath);
        } else if(isSnappyFile(filePath)){
            decompressedFile = decompressSnappyFile(filePath);
        }else if(isLz4File(filePath)){
            decompressedFile = decompressLz4File(filePath);
        }else if(isZstandardFile(filePath)){
            decompressedFile = decompressZstandardFile(filePath);
        }else if(isBZip2File(filePath)){
            decompressedFile = decompressBZip2File(filePath);
        }else if(isTGZFile(filePath)){
            decompressedFile = decompressTGZFile(filePath);
        }

        // Only the zip branch sets decompressedFolder and it returns earlier, so the call below
        // passes null and only the single decompressed file is deleted.
        if(decompressedFile == null){
            return null;
        }

        return readDecompressedFileEntryWithMultipleCharset(decompressedFile, decompressedFolder, filePath);
    }

    /**
     * Extracts without reading anything; for a zip the entries go into filePath-folder.
     */
    public static File decompressFile(String filePath){
        return decompressFile(filePath, Boolean.FALSE);
    }

    /**
     * Unlike decompressAndReadFileContents, nothing is read or deleted here, so the caller owns
     * the returned file and any extraction folder. For a zip, isParentDirectory switches the
     * folder to filePath/.. instead of filePath-folder, and only the largest extracted entry is
     * returned. Other formats give a single filePath-decompressed file.
     */
    public static File decompressFile(String filePath, boolean isParentDirectory){
        if(!StringUtil.isValid(filePath)){
            return null;
        }
        File decompressedFile = null;
        String decompressedFolder = null;
        if(isZipFile(filePath)){
            decompressedFolder = isParentDirectory ? filePath + File.separator + ".." : filePath + TMP_FOLDER_SUFFIX;
            decompressedFile = decompressZipByZip4j(filePath, decompressedFolder);
        }else if(isGZFile(filePath)){
            decompressedFile = decompressGZipFile(filePath);
        } else if(isXZFile(filePath)){
            decompressedFile = decompressXZFile(filePath);
        }else if(isZFile(filePath)){
            decompressedFile = decompressZFile(filePath);
        } else if(isLZMAFile(filePath)){
            decompressedFile = decompressLzmaFile(filePath);
        }else if(isDEFLATEFile(filePath)){
            decompressedFile = decompressDeflateFile(filePath);
        } else if(isSnappyFile(filePath)){
            decompressedFile = decompressSnappyFile(filePath);
        }else if(isLz4File(filePath)){
            decompressedFile = decompressLz4File(filePath);
        }else if(isZstandardFile(filePath)){
            decompressedFile = decompressZstandardFile(filePath);
        }else if(isBZip2File(filePath)){
            decompressedFile = decompressBZip2File(filePath);
        }else if(isTGZFile(filePath)){
            decompressedFile = decompressTGZFile(filePath);
        }
        return decompressedFile;
    }
    /**
     * Reads one extracted file, then in finally deletes it and, when a folder is given, that whole
     * folder, whatever the outcome. A MalformedInputException is logged and yields an empty list;
     * IllegalStateException passes through; other exceptions become IllegalArgumentException.
     * filePath is used only in log messages.
     */
    public static List<String> readDecompressedFileEntryWithMultipleCharset(File decompressedFile, String decompressedFolder, String filePath){
        List<String> lines = new ArrayList<>();
        try{
            lines = UncompressedContentReader.read(decompressedFile.getAbsolutePath());

        }catch (MalformedInputException e){
            s_logger.error("Failed to read file: "+filePath + ", "+ExceptionUtil.getDetails(e));
        }catch (IllegalStateException e){
            throw e;
        }catch (Exception e){
            s_logger.error("Failed to read file: "+filePath + ", "+ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to read the file, because: "
                    + e.getMessage());
        } finally {
            try{
                // This also runs on success; when called for each zip entry with the shared
                // folder, the folder is removed after every entry and the next entry's mkdirs
                // recreates it.
                decompressedFile.delete();
                if(decompressedFolder != null){
                    FileUtils.deleteDirectory(new File(decompressedFolder));
                }
            }catch(Exception e){
                s_logger.error("Failed to delete folder: "+filePath + ", "+ExceptionUtil.getDetails(e));
            }
        }
        return lines;
    }

    /**
     * Streaming route for zips that zip4j can't open: entries are read in local-header order,
     * directories skipped, and each file written under folder. An error stops extraction, but
     * files written before it still count, and the largest of them is returned, or null if there
     * are none.
     */
    public static File decompressZipFileAlone(String folder, String zipFilePath){
        byte[] buffer = new byte[1024];
        List<File> readFiles = new ArrayList<>();
        try (FileInputStream fis = new FileInputStream(zipFilePath);
             ZipInputStream zis = new ZipInputStream(fis)) {

            ZipEntry ze = zis.getNextEntry();
            File newFile = null;
            while (ze != null) {

                String fileName = ze.getName();
                newFile = resolveEntryFile(folder, fileName);
                if (ze.isDirectory()) { // its files make it
                    ze = zis.getNextEntry();
                    continue;
                }

                // Creates the entry's parent levels, since a zip need not list directory entries
                // before their files.
                new File(newFile.getParent()).mkdirs();
                try (FileOutputStream fos = new FileOutputStream(newFile)) {
                    int len;
                    // read returns -1 rather than 0 at the end of each entry, which ends this loop
                    // for that entry only.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                }
                readFiles.add(newFile);
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
        } catch(Exception e){
            s_logger.error("Failed to decompressZipFile: "+zipFilePath+" - "+ExceptionUtil.getDetails(e));
        }
        return findLargestFile(readFiles);
    }

    /**
     * Reads the central directory through zip4j, extracts each file entry under folder and returns
     * the largest. A ZipException from either library hands over to decompressZipFileAlone, which
     * extracts again from the stream. Any other exception keeps what was extracted so far; if it
     * happens before the header list is read, readFiles stays null and the result is null.
     */
    public static File decompressZipByZip4j(String zipFilePath, String folder){
        ZipFile zipFile = null;
        net.lingala.zip4j.io.inputstream.ZipInputStream is = null;
        OutputStream os = null;
        String outFilePath = null;

        List<File> readFiles = null;
        try {
            zipFile = new ZipFile(zipFilePath);
            List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
            readFiles = new ArrayList<>();
            for (int i = 0; i < fileHeaderList.size(); i++) {
                FileHeader fileHeader = fileHeaderList.get(i);

                outFilePath = folder + File.separator + fileHeader.getFileName();
                // Resolved before the directory check, so a directory entry pointing outside
                // folder also ends extraction.
                File file = resolveEntryFile(folder, fileHeader.getFileName());
                if (fileHeader.isDirectory()) { // its files make it
                    continue;
                }
                new File(file.getParent()).mkdirs();
                is = zipFile.getInputStream(fileHeader);
                os = new FileOutputStream(file);
                int readLen = -1;
                byte[] buff = new byte[4096];
                while ((readLen = is.read(buff)) != -1) {
                    os.write(buff, 0 ,readLen);
                }
                readFiles.add(file);
                // Closes this entry's streams before the next iteration opens new ones.
                closeFileHandlers(is,os);
            }
        } catch (ZipException | net.lingala.zip4j.exception.ZipException e) { // zip4j's own, as when the central directory is missing
            s_logger.error("Failed to decompressZipFile: "+zipFilePath+" - "+ExceptionUtil.getDetails(e));
            return decompressZipFileAlone(folder, zipFilePath);
        }catch (Exception e){
            s_logger.error("Failed to decompressZipFile: "+zipFilePath+" - "+ExceptionUtil.getDetails(e));
        }finally {
            try{
                closeFileHandlers(is,os);
            }catch(IOException e){
                s_logger.error("Failed to decompressZipFile: "+zipFilePath+" - "+ExceptionUtil.getDetails(e));
            }
        }

        return findLargestFile(readFiles);
    }

    /**
     * Rejects entry names that climb out of folder once normalised: with folder /tmp/out and entry
     * ../x the target normalises to /tmp/x, which doesn't start with /tmp/out, so IOException is
     * thrown. The comparison works on whole path elements, so /tmp/out2 is not counted as inside
     * /tmp/out. The returned File keeps the joined path without normalising it.
     */
    private static File resolveEntryFile(String folder, String entryName) throws IOException {
        Path base = Paths.get(folder).toAbsolutePath().normalize();
        File target = new File(folder + File.separator + entryName);
        if (!target.toPath().toAbsolutePath().normalize().startsWith(base)) {
            throw new IOException("Archive entry is outside of the target folder: " + entryName);
        }
        return target;
    }

    /**
     * Closes the output before the input. Assigning null to the parameters changes only the local
     * copies, so the caller's variables still refer to the closed streams.
     */
    public static void closeFileHandlers(net.lingala.zip4j.io.inputstream.ZipInputStream is, OutputStream os)  throws IOException {
        if (os != null) {
            os.close();
            os = null;
        }
        if (is != null) {
            is.close();
            is = null;
        }
    }

    /**
     * Compares by File.length and keeps the earlier file on ties; a missing file has length 0. A
     * single element is returned without checking its size, and null or empty input gives null.
     */
    public static File findLargestFile(List<File> files) {
        try {
            if(files == null || files.size() == 0){
                return null;
            }
            if (files.size() == 1){
                return files.get(0);
            }
            File largestFile = files.get(0);
            long largestFileSize = largestFile.length();
            for (int counter = 1; counter < files.size(); counter++) {
                File newFile = files.get(counter);
                long newFileSize = newFile.length();
                if (largestFileSize < newFileSize){
                    largestFile = newFile;
                    largestFileSize = newFileSize;
                }
            }
            return largestFile;
        }catch (Exception e){
            s_logger.error("Failed to find largest file: "+ ExceptionUtil.getDetails(e));
        }
        return null;
    }

    /**
     * Extracts and reads every zip entry in order, returning one line list per entry; unlike the
     * zip4j route, directory entries aren't skipped here. Each read also deletes the shared
     * folder. IllegalStateException propagates; anything else, including an entry outside folder,
     * is logged and gives null.
     */
    private static List<List<String>> decompressZipFileAndReadFileContents(String folder, String zipFilePath){
        byte[] buffer = new byte[1024];
        List<List<String>> allContents = new ArrayList<>();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry ze = zis.getNextEntry();
            File newFile = null;
            while (ze != null) {

                String fileName = ze.getName();
                newFile = resolveEntryFile(folder, fileName);

                new File(newFile.getParent()).mkdirs();
                try (FileOutputStream fos = new FileOutputStream(newFile)) {
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                }

                allContents.add(readDecompressedFileEntryWithMultipleCharset(newFile, folder, newFile.getAbsolutePath()));

                ze = zis.getNextEntry();
            }

            zis.closeEntry();
            zis.close();

        } catch(IllegalStateException e){
            throw e;
        }
        catch(Exception e){
            s_logger.error("Failed to decompressZipFile: "+zipFilePath+" - "+ExceptionUtil.getDetails(e));
            return null;
        }

        return allContents;
    }

    /**
     * Streams the gzip data into filePath-decompressed, overwriting any earlier output, and
     * returns that file; a failure leaves whatever was already written and returns null.
     */
    public static File decompressGZipFile(String gzipFilePath){
        byte[] buffer = new byte[1024];

        String decompressedFile = gzipFilePath + "-decompressed";
        try (FileInputStream fis = new FileInputStream(gzipFilePath);
             GZIPInputStream gzis = new GZIPInputStream(fis);
             FileOutputStream out = new FileOutputStream(decompressedFile)) {

            int len;
            while ((len = gzis.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

            return new File(decompressedFile);


        }catch(Exception e){
            s_logger.error("Failed to decompressGZipFile: "+gzipFilePath+" - "+ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Only zip archives can count as multi-entry; every other format, and any error, gives false.
     */
    public static boolean isCompressedFileWithMultipleEntries(String filePath){
        try {
            if (isZipFile(filePath)){
                return isContainChild(filePath);
            }
            return Boolean.FALSE;
        }catch(Exception e){
            s_logger.error("Failed in isCompressedFileWithMultipleEntries: "+filePath+" - "+ExceptionUtil.getDetails(e));
            return Boolean.FALSE;
        }
    }

    /**
     * Counts non-directory entries and goes into nested zips by wrapping the same stream: the
     * outer stream ends at the current entry's boundary, so the new ZipInputStream reads only that
     * entry's bytes. A zip holding a.log and inner.zip with b.log and c.log gives 3. Errors are
     * logged and the count reached so far is returned.
     */
    public static int getMultiFileCount(InputStream compressedInput, String name) throws IOException {
        ZipInputStream input = null;
        ZipEntry entry = null;
        int counter = 0;
        try{
            input = new ZipInputStream(compressedInput);
            while ((entry = input.getNextEntry()) != null) {
                s_logger.info("Found " + entry.getName());

                if (entry.isDirectory()) {
                    continue;
                }
                // An entry named like a zip is opened recursively and its files counted; the entry
                // itself is not counted.
                if (isZipFile(entry.getName())){
                    counter += getMultiFileCount(input, name + "/" + entry.getName());
                }else{
                    counter++;
                }
            }
        }catch(Exception e){
            s_logger.error("Error in getMultiFileCount: " + e);
        }
        return counter;
    }

    /**
     * True when more than one file turns up, counting through nested zips; the input is closed
     * quietly in finally.
     */
    public static boolean isContainChild(String filePath) {
        FileInputStream input = null;
        File file = null;
        try {
            file = new File(filePath);
            input = new FileInputStream(file);
            int counter = getMultiFileCount(input, file.toString());
            return counter>1?Boolean.TRUE:Boolean.FALSE;
        } catch (Exception e) {
            s_logger.error("Error in isZipContainChild: "+ExceptionUtil.getDetails(e));
            return Boolean.FALSE;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    /**
     * Extracts every file entry, including those in nested zips, under filePath-folder and reads
     * each into its own list. A non-zip gives an empty list.
     */
    public static List<List<String>> readCompressedFileWithMultipleEntries(String filePath) {
        byte[] buffer = new byte[1024];
        List<List<String>> allContents = new ArrayList<>();
        FileInputStream input = null;
        try {
            String decompressedFolder = filePath + TMP_FOLDER_SUFFIX;
            File file = new File(filePath);
            // The file is opened before the zip check, so a missing file gives null even when it
            // isn't a zip.
            input = new FileInputStream(file);

            if (!isZipFile(filePath)){
                return allContents;
            }
            return checkMultpleFiles(input, file.toString(), decompressedFolder, buffer);

        } catch (Exception e) {
            s_logger.error("Failed in readCompressedFileWithMultipleEntries: "+filePath+" - "+ExceptionUtil.getDetails(e));
        } finally {
            IOUtils.closeQuietly(input);
        }
        return null;
    }

    /**
     * Walks the top-level entries; a nested zip hands the same stream and the running allContents
     * to checkChild. Each plain entry is written, read, and then deleted together with the whole
     * folder. The first error ends the walk, and the lists gathered so far are returned.
     */
    public static List<List<String>> checkMultpleFiles(InputStream compressedInput, String name, String decompressedFolder, byte[] buffer) throws IOException {

        List<List<String>> allContents = new ArrayList<>();
        try{
            ZipInputStream input = new ZipInputStream(compressedInput);
            ZipEntry entry = null;

            File decompressedFile = null;
            while ((entry = input.getNextEntry()) != null) {
                s_logger.info("Found " + entry.getName());

                if (entry.isDirectory()) {
                    continue;
                }

                String fileName = entry.getName();
                decompressedFile = resolveEntryFile(decompressedFolder, fileName);

                if (isZipFile(entry.getName())){
                    // Reassigning from checkChild keeps the same list, since checkChild adds to
                    // and returns the one it was given.
                    allContents = checkChild(input, name + "/" + entry.getName(), decompressedFolder, buffer, allContents);
                }else{
                    new File(decompressedFile.getParent()).mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(decompressedFile)) {
                        int len;
                        while ((len = input.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                    // name is the archive path and is used only in log messages when a read fails.
                    allContents.add(readDecompressedFileEntryWithMultipleCharset(decompressedFile, decompressedFolder, name));
                }

            }
        }catch(Exception e){
            s_logger.error("Error in checkMultpleFiles: " + e);
        }

        return allContents;
    }

    /**
     * Recursive step for nested zips: the wrapping stream ends with the current outer entry, so
     * returning puts the caller's loop on its next entry. Entries are resolved and checked against
     * the same decompressedFolder at every depth, and an error here is logged and ends only this
     * level.
     */
    public static List<List<String>> checkChild(InputStream compressedInput, String name, String decompressedFolder, byte[] buffer, List<List<String>> allContents) throws IOException {
        try{
            ZipInputStream input = new ZipInputStream(compressedInput);
            ZipEntry entry = null;
            File decompressedFile = null;
            while ((entry = input.getNextEntry()) != null) {
                s_logger.info("Found " + entry.getName()+" in "+name);

                if (entry.isDirectory()) {
                    continue;
                }

                String fileName = entry.getName();
                decompressedFile = resolveEntryFile(decompressedFolder, fileName);

                if (isZipFile(entry.getName())){
                    allContents = checkChild(input, name + "/" + entry.getName(), decompressedFolder, buffer, allContents);
                }else {
                    new File(decompressedFile.getParent()).mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(decompressedFile)) {
                        int len;
                        while ((len = input.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                    allContents.add(readDecompressedFileEntryWithMultipleCharset(decompressedFile, decompressedFolder, name));
                }

            }
        }catch (Exception e){
            s_logger.error("Error in checkChild: " + e);
        }

        return allContents;
    }

    /**
     * Removes a directory with its contents, or a single file. A missing path is logged and
     * ignored, and any other failure is logged, not thrown.
     */
    public static void delete(String filePath){
        try{
            File file = new File(filePath);
            if (!file.exists()){
                s_logger.info(filePath + " doesn't exist");
                return;
            }
            s_logger.info("File exist");
            if (file.isDirectory()){
                FileUtils.deleteDirectory(file);
            }else {
                Path fileToDeletePath = Paths.get(filePath);
                Files.delete(fileToDeletePath);
            }
            s_logger.info("Deleted file successfully: "+filePath);
        } catch (Exception e){
            s_logger.error("Failed to delete File: "+ filePath+", because: "+ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Each element goes through the path-based delete, so one failed deletion doesn't stop the
     * rest.
     */
    public static void delete(File[] filePaths){
        for (File filePath : filePaths){
            delete(filePath.toString());
        }
    }

    /**
     * Goes depth-first and appends the absolute paths of files only, never directories, to result.
     * An empty, missing or unlistable directory adds nothing. Order within a folder follows
     * File.list, which guarantees none.
     */
    public static void listFilesRecursively(String dirPath, List<String> result){
        try{
            File file = new File(dirPath);
            String[] paths = file.list();
            if(paths == null || paths.length == 0){
                return;
            }
            for (String path : paths){
                File childFile = new File(dirPath+File.separator+path);
                if(childFile.isDirectory()){
                    listFilesRecursively(childFile.getAbsolutePath(), result);
                }else{
                    result.add(childFile.getAbsolutePath());
                }
            }

        }catch (Exception e){
            s_logger.error("Failed to list Files: "+ExceptionUtil.getDetails(e));
        }
    }

    /**
     * The stream opened here is closed by the overload this delegates to, which passes
     * CLOSE_STREAM.
     */
    public static Boolean isBinaryFile(File f){
        try {
            FileInputStream in = new FileInputStream(f);
            return isBinaryFile(in);
        }catch (Exception e){
            s_logger.error("isBinaryFile: "+ ExceptionUtil.getDetails(e));
        }
        return Boolean.FALSE;
    }

    /**
     * try-with-resources closes the file stream anyway, so closeStream only decides whether it is
     * closed earlier.
     */
    public static Boolean isBinaryFile(File f, boolean closeStream){
        try (FileInputStream in = new FileInputStream(f)) {
            return isBinaryFile(in, closeStream);
        }catch (Exception e){
            s_logger.error("isBinaryFile: "+ ExceptionUtil.getDetails(e));
        }
        return Boolean.FALSE;

    }

    /**
     * Named values for the closeStream argument of isBinaryFile.
     */
    public static Boolean CLOSE_STREAM = Boolean.TRUE;
    public static Boolean NO_CLOSE_STREAM = Boolean.FALSE;
    public static Boolean isBinaryFile(InputStream in){
        return isBinaryFile(in, CLOSE_STREAM);
    }
    /**
     * Samples at most 1024 bytes, further capped by available(), so for a file stream it looks at
     * about the first kilobyte. Text bytes are TAB, LF, FF, CR and 0x20 to 0x7E; every other byte
     * from TAB upward, including VT, DEL and 0x80 to 0xFF, counts as other. closeStream decides
     * whether the stream is closed right after sampling; errors are logged and give false.
     */
    public static Boolean isBinaryFile(InputStream in, Boolean closeStream)  {
        try {
            int size = in.available();
            if(size > 1024) size = 1024;
            byte[] data = new byte[size];
            in.read(data);
            if (closeStream){
                in.close();
            }

            int ascii = 0;
            int other = 0;

            // Any byte below TAB means binary; otherwise binary when over 95% of the sample is non-printable
            for(int i = 0; i < data.length; i++) {
                int b = data[i] & 0xFF; // a byte of 0x80 and above is no control character
                if( b < 0x09 ) return true;

                if( b == 0x09 || b == 0x0A || b == 0x0C || b == 0x0D ) ascii++;
                else if( b >= 0x20  &&  b <= 0x7E ) ascii++;
                else other++;
            }

            // A sample with no other bytes is text; this also covers an empty sample, where
            // nothing was counted.
            if( other == 0 ) return false;

            // Integer arithmetic floors the percentage: 97 other out of 100 gives 97 and true,
            // while 19 out of 20 gives exactly 95 and false, so more than 95 percent is required.
            return 100 * other / (ascii + other) > 95;
        }catch (Exception e){
            s_logger.error("isBinaryFile: "+ ExceptionUtil.getDetails(e));
        }
        return Boolean.FALSE;

    }

    /**
     * Leaves the cut to StringParserUtil.ploughFromStart with '.'; if that gives null the name
     * comes back unchanged, and invalid input or an error gives an empty string.
     */
    public static String removeFileExtension(String fileName){
        try{
            if(!StringUtil.isValid(fileName)){
                return "";
            }

            String fileNameWithOutExtension = StringParserUtil.ploughFromStart(fileName, ".");

            if(fileNameWithOutExtension == null){
                return fileName;
            }

            return fileNameWithOutExtension;
        }catch (Exception e){
            s_logger.error("Failed to remove extension: "+ExceptionUtil.getDetails(e));
        }
        return "";
    }

    /**
     * Tries StringParserUtil.ploughFromLast with the platform separator first, then
     * Path.getFileName; if neither yields a valid name the input is returned whole. An exception,
     * such as a path string that Paths.get rejects, gives an empty string.
     */
    public static String extractFileName(String originalFilePath) {
        try {
            String fileName = StringParserUtil.ploughFromLast(originalFilePath, File.separator, File.separator.length());
            if(!StringUtil.isValid(fileName)){
                Path p = Paths.get(originalFilePath);
                fileName = p.getFileName().toString();
            }
            if(!StringUtil.isValid(fileName)){
                return originalFilePath;
            }
            return fileName;
        }catch (Exception e){
            s_logger.error("Failed to extract file name: "+ExceptionUtil.getDetails(e));
        }
        return "";
    }

    /**
     * The single-stream decompressors below share this shape: the source is buffered, decoded by
     * the Commons Compress codec, and copied in 1 KB chunks into a sibling filePath-decompressed
     * file that is created or truncated; that File is returned. Any failure is logged and gives
     * null.
     */
    public static File decompressXZFile(String xzFilePath) {
        String decompressedFile = xzFilePath + "-decompressed";
        try (InputStream fin = Files.newInputStream(Paths.get(xzFilePath));
             BufferedInputStream in = new BufferedInputStream(fin);
             OutputStream out = Files.newOutputStream(Paths.get(decompressedFile));
             XZCompressorInputStream xzIn = new XZCompressorInputStream(in)) {
            final byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = xzIn.read(buffer))) {
                out.write(buffer, 0, n);
            }

            return new File(decompressedFile);

        }catch (Exception e){
            s_logger.error("Failed to decompress XZ File: "+ xzFilePath+" - "+ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Reads the .lzma container, which LZMACompressorInputStream decodes, not the .xz container
     * handled by decompressXZFile.
     */
    public static File decompressLzmaFile(String lzmaFilePath) {
        String decompressedFile = lzmaFilePath + "-decompressed";
        try (InputStream fin = Files.newInputStream(Paths.get(lzmaFilePath));
             BufferedInputStream in = new BufferedInputStream(fin);
             OutputStream out = Files.newOutputStream(Paths.get(decompressedFile));
             LZMACompressorInputStream lzmaIn = new LZMACompressorInputStream(in)) {
            final byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = lzmaIn.read(buffer))) {
                out.write(buffer, 0, n);
            }

            return new File(decompressedFile);

        }catch (Exception e){
            s_logger.error("Failed to decompress LZMA File: "+ lzmaFilePath+" - "+ExceptionUtil.getDetails(e));
            return null;
        }
    }

    public static File decompressDeflateFile(String deflateFilePath) {
        String decompressedFile = deflateFilePath + "-decompressed";
        try (InputStream fin = Files.newInputStream(Paths.get(deflateFilePath));
             BufferedInputStream in = new BufferedInputStream(fin);
             OutputStream out = Files.newOutputStream(Paths.get(decompressedFile));
             DeflateCompressorInputStream defIn = new DeflateCompressorInputStream(in)) {
            final byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = defIn.read(buffer))) {
                out.write(buffer, 0, n);
            }

            return new File(decompressedFile);

        }catch (Exception e){
            s_logger.error("Failed to decompress DEFLATE File: "+ deflateFilePath+" - "+ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Reads the framed Snappy format, which FramedSnappyCompressorInputStream decodes.
     */
    public static File decompressSnappyFile(String snappyFilePath) {
        String decompressedFile = snappyFilePath + "-decompressed";
        try (InputStream fin = Files.newInputStream(Paths.get(snappyFilePath));
             BufferedInputStream in = new BufferedInputStream(fin);
             OutputStream out = Files.newOutputStream(Paths.get(decompressedFile));
             FramedSnappyCompressorInputStream zIn = new FramedSnappyCompressorInputStream(in)) {
            final byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = zIn.read(buffer))) {
                out.write(buffer, 0, n);
            }

            return new File(decompressedFile);

        }catch (Exception e){
            s_logger.error("Failed to decompress Snappy File: "+ snappyFilePath+" - "+ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Reads the LZ4 frame format, which FramedLZ4CompressorInputStream decodes.
     */
    public static File decompressLz4File(String lz4FilePath) {
        String decompressedFile = lz4FilePath + "-decompressed";
        try (InputStream fin = Files.newInputStream(Paths.get(lz4FilePath));
             BufferedInputStream in = new BufferedInputStream(fin);
             OutputStream out = Files.newOutputStream(Paths.get(decompressedFile));
             FramedLZ4CompressorInputStream zIn = new FramedLZ4CompressorInputStream(in)) {
            final byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = zIn.read(buffer))) {
                out.write(buffer, 0, n);
            }

            return new File(decompressedFile);

        }catch (Exception e){
            s_logger.error("Failed to decompress LZ4 File: "+ lz4FilePath+" - "+ExceptionUtil.getDetails(e));
            return null;
        }
    }

    public static File decompressZstandardFile(String zstdFilePath) {
        String decompressedFile = zstdFilePath + "-decompressed";
        try (InputStream fin = Files.newInputStream(Paths.get(zstdFilePath));
             BufferedInputStream in = new BufferedInputStream(fin);
             OutputStream out = Files.newOutputStream(Paths.get(decompressedFile));
             ZstdCompressorInputStream zsIn = new ZstdCompressorInputStream(in)) {
            final byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = zsIn.read(buffer))) {
                out.write(buffer, 0, n);
            }

            return new File(decompressedFile);

        }catch (Exception e){
            s_logger.error("Failed to decompress Zstandard File: "+ zstdFilePath+" - "+ExceptionUtil.getDetails(e));
            return null;
        }
    }

    public static File decompressBZip2File(String bZip2FilePath) {
        String decompressedFile = bZip2FilePath + "-decompressed";
        try (InputStream fin = Files.newInputStream(Paths.get(bZip2FilePath));
             BufferedInputStream in = new BufferedInputStream(fin);
             OutputStream out = Files.newOutputStream(Paths.get(decompressedFile));
             BZip2CompressorInputStream bzIn = new BZip2CompressorInputStream(in)) {
            final byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = bzIn.read(buffer))) {
                out.write(buffer, 0, n);
            }

            return new File(decompressedFile);

        }catch (Exception e){
            s_logger.error("Failed to decompress bZip2 File: "+ bZip2FilePath+" - "+ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Joins every file in the gzipped tar into one output in archive order, e.g. a.log of 10 bytes
     * then b.log of 5 gives a 15-byte file with a's bytes first. Entry names and boundaries are
     * lost.
     */
    public static File decompressTGZFile(String tgzFilePath) {
        String decompressedFile = tgzFilePath + "-decompressed";
        try (InputStream fin = Files.newInputStream(Paths.get(tgzFilePath));
             BufferedInputStream in = new BufferedInputStream(fin);
             GzipCompressorInputStream gzipIn = new GzipCompressorInputStream(in);
             TarArchiveInputStream tarIn = new TarArchiveInputStream(gzipIn)) {

            TarArchiveEntry entry = null;
            // Cleared first because each entry is opened in append mode, so output left by an
            // earlier run would otherwise come before the new data.
            Files.deleteIfExists(Paths.get(decompressedFile));
            while ((entry = tarIn.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }

                byte data[] = new byte[1024];

                try (FileOutputStream fos = new FileOutputStream(decompressedFile, true); // every entry, one after the other
                     BufferedOutputStream dest = new BufferedOutputStream(fos,1024)) {
                    int count;
                    // TarArchiveInputStream returns -1 at the end of the current entry, so this
                    // inner loop copies exactly one entry.
                    while ((count = tarIn.read(data, 0, 1024)) != -1) {
                        dest.write(data, 0, count);
                    }
                }
            }

            return new File(decompressedFile);

        }catch (Exception e){
            s_logger.error("Failed to decompress TGZ file: "+ tgzFilePath+" - "+ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Reads Unix compress .Z data with the same copy loop as the other codecs.
     */
    public static File decompressZFile(String zFilePath) {
        String decompressedFile = zFilePath + "-decompressed";
        try (InputStream fin = Files.newInputStream(Paths.get(zFilePath));
             BufferedInputStream in = new BufferedInputStream(fin);
             OutputStream out = Files.newOutputStream(Paths.get(decompressedFile));
             ZCompressorInputStream zIn = new ZCompressorInputStream(in)) {
            final byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = zIn.read(buffer))) {
                out.write(buffer, 0, n);
            }

            return new File(decompressedFile);

        }catch (Exception e){
            s_logger.error("Failed to decompress Z File: "+ zFilePath+" - "+ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Writes a new zip at parentFilePath, overwriting any existing file, and stores each source
     * under its bare name with no directory part. Two sources with the same name make putNextEntry
     * throw a duplicate-entry ZipException, which ends the method with the error logged.
     */
    public static void compressFiles(String parentFilePath, List<String> srcFiles) {

        try{
            FileOutputStream fos = new FileOutputStream(parentFilePath);
            ZipOutputStream zipOut = new ZipOutputStream(fos);
            for (String srcFile : srcFiles) {
                File fileToZip = new File(srcFile);
                FileInputStream fis = new FileInputStream(fileToZip);
                ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
                zipOut.putNextEntry(zipEntry);

                byte[] bytes = new byte[1024];
                int length;
                while ((length = fis.read(bytes)) >= 0) {
                    zipOut.write(bytes, 0, length);
                }
                fis.close();
            }
            zipOut.close();
            fos.close();

        }catch (Exception e){
            s_logger.error("Failed to compress files: "+ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Removes everything from the last dot when FilenameUtils finds an extension in the last
     * segment, e.g. logs/gc.log.gz becomes logs/gc.log. With no extension (-1), or with the dot as
     * the very first character (0), the path comes back unchanged, as it does when the only dot is
     * in a folder name, as in a.b/c.
     */
    public static String trimFileExtension(String filePath){
        if(!StringUtil.isValid(filePath)){
            return "";
        }
        try{
            if(FilenameUtils.indexOfExtension(filePath) <= 0 ) {
                return filePath;
            }
            return filePath.substring(0, filePath.lastIndexOf("."));
        }catch (Exception e){
            s_logger.error("Failed to remove extension from the filePath - "+ExceptionUtil.getDetails(e));
        }
        return filePath;
    }
}
