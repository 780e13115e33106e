/*
 * Wraps the Google Cloud Storage JSON API as a StorageReader, building each request by hand and
 * sending it through HTTPConnector with a bearer token that GCSClientFactory issues afresh for
 * every call. Object keys and listing prefixes are percent-encoded by encode before they go into
 * URL paths or queries. Listings are gathered across pages by getAllPages and then filtered or
 * reduced from the merged JSON. Copy, download, read and delete failures are logged in detail and
 * rethrown as IllegalArgumentException with a fixed message. Listing and existence checks swallow
 * failures and return an empty list, false or null.
 */
package com.renvalor.util;

import com.renvalor.framework.connector.HTTPConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class GCSReader implements StorageReader
{
    public static final Logger s_logger = LogManager.getLogger(GCSReader.class);

    /**
     * Read once, when the class is initialized; setting the gcsHost system property afterwards has
     * no effect on requests.
     */
    public static final String GCS_HOST = System.getProperty("gcsHost", "https://storage.googleapis.com");

    /**
     * Bucket-level base URL, fixed at class load from GCS_HOST; every endpoint below appends a
     * bucket name and an object or listing path to it.
     */
    private static final String STORAGE_API_PREFIX = GCS_HOST + "/storage/v1/b/";

    public static final String OCTET_STREAM_CONTENT_TYPE = "application/octet-stream";

    /**
     * Fixed messages for the exceptions thrown by deleteFile and copyFile; the cause is only
     * logged, never attached to the exception.
     */
    public static final String FAILED_TO_DELETE_FILE = "Failed to delete file from storage!";
    public static final String FAILED_TO_COPY_FILE = "Failed to copy file in storage!";

    @Override
    public void copyFile(String bucketName, String sourceKey, String destinationKey)
    {
        // Copies within one bucket by passing it as both source and destination.
        copyFile(bucketName, sourceKey, bucketName, destinationKey);
    }

    /**
     * Uses the rewriteTo call, which may need several POSTs before the copy completes; returns
     * only once the response reports done, and turns any failure into IllegalArgumentException.
     */
    @Override
    public void copyFile(String sourceBucketName, String sourceKey, String destinationBucketName,
            String destinationKey)
    {
        try
        {
            s_logger.info("copyFile API invoked");
            s_logger.info("Source Bucket - " + sourceBucketName + ", Destination Bucket - " + destinationBucketName);
            s_logger.info("Source File - " + sourceKey + ", Destinaation File - " + destinationKey);

            // API works with URL for keys, encode the keys
            sourceKey = encode(sourceKey);
            destinationKey = encode(destinationKey);

            // Both keys are already encoded, so slashes cannot split the path: source key a/x
            // y.csv in bucket b gives b/o/a%2Fx%20y.csv/rewriteTo/b/... .
            String apiURL = sourceBucketName + "/o/" + sourceKey + "/rewriteTo/b/" + destinationBucketName + "/o/"
                    + destinationKey;
            String endpoint = STORAGE_API_PREFIX + apiURL;
            s_logger.info("Endpoint URL - " + apiURL);

            // A new token is fetched per call and reused for every rewrite round of this copy.
            String token = GCSClientFactory.generateGCSToken();
            String requestBody = "{}";

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json; charset=UTF-8");
            headers.put("Authorization", "Bearer " + token);
            // The body is the two-byte "{}", so this header is always 2.
            headers.put("Content-Length",
                    String.format(Locale.ENGLISH, "%d", requestBody.getBytes().length));

            String response = HTTPConnector.postRequest(endpoint, requestBody, "application/json",
                    headers);

            JSONObject jsonResponse = new JSONObject(response);
            // a large object, or one copied across locations, takes more calls, each given the token of the one before
            while (!jsonResponse.getBoolean("done"))
            {
                // Each round reposts the same endpoint and body, adding the previous response's
                // rewriteToken, encoded because it travels in the query string.
                jsonResponse = new JSONObject(HTTPConnector.postRequest(endpoint + "?rewriteToken=" + encode(jsonResponse.getString("rewriteToken")),
                        requestBody, "application/json", headers));
            }
            s_logger.info("GCS file(s) are copied.");
        }
        catch (Exception e) {
            // Any failure, including a response without a done field, ends here; the caller sees
            // only the fixed message.
            s_logger.error("Failed to copy object from source to destinatio bucket - " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException(FAILED_TO_COPY_FILE);
        }
    }

    @Override
    public void downloadFile(String bucket, String filePath, String localDiskFilePath)
    {
        try
        {
            s_logger.info("downloadFile API invoked");
            s_logger.info("Bucket - " + bucket);
            s_logger.info("File Path - " + filePath + ", Local File Path - " + localDiskFilePath);

            // API works with URL for keys, encode the key
            filePath = encode(filePath);

            // alt=media returns the object's bytes rather than its JSON metadata.
            String apiURL = bucket + "/o/" + filePath + "?alt=media";
            String endpoint = STORAGE_API_PREFIX + apiURL;
            s_logger.info("Endpoint URL - " + endpoint);

            String token = GCSClientFactory.generateGCSToken();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + token);

            InputStream response = HTTPConnector.getRequest(endpoint, null, headers);

            // Cuts the target path at its last separator and creates that directory first, so
            // FileOutputStream has a parent to write into.
            String localDir = StringParserUtil.ploughBeforeLastIndex(localDiskFilePath, File.separator,
                    File.separator.length());
            FileUtil.createDirectory(localDir);

            // write to localDiskFilePath
            try (response; FileOutputStream fos = new FileOutputStream(new File(localDiskFilePath))) {
                // The whole object is read into memory before writing, so memory use grows with
                // object size; the try-with-resources closes both the HTTP stream and the file.
                fos.write(response.readAllBytes());
                fos.flush();
            }
            s_logger.info("File has been written to " + localDiskFilePath);
        }
        catch (Exception e) {
            s_logger.error("Failed to download file from GCS - " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to read from the storage!");
        }

    }

    @Override
    public List<String> readStorageFileContents(String bucket, String filePath)
    {
        InputStream is = null;
        try
        {
            s_logger.info("readStorageFileContents API invoked");
            s_logger.info("Bucket - " + bucket);
            s_logger.info("File Path - " + filePath);

            is = getStorageInputStream(bucket, filePath);

        }
        catch (Exception e) {
            s_logger.error("Failed to read file content from GCS - " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to read from the storage!");
        }
        // Runs outside the try, so failures inside the helper are not turned into the storage
        // error message; if the bucket or path is invalid, is is null here.
        return StorageFileReadHelper.readStorageFileContents(filePath, is);
    }

    @Override
    public InputStream getStorageInputStream(String bucket, String filePath)
    {
        InputStream is = null;

        try
        {
            s_logger.info("getStorageInputStream invoked");

            // Invalid input gives a null stream rather than an exception, unlike deleteFile, which
            // throws for the same case.
            if (!StringUtil.isValid(bucket) || !StringUtil.isValid(filePath))
            {
                return is;
            }

            // API works with URL for keys, encode the key
            filePath = encode(filePath);

            String apiURL = bucket + "/o/" + filePath + "?alt=media";
            String endpoint = STORAGE_API_PREFIX + apiURL;
            s_logger.info("Endpint URL - " + endpoint);

            String token = GCSClientFactory.generateGCSToken();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + token);

            is = HTTPConnector.getRequest(endpoint, null, headers);
        }
        catch (Exception e) {
            s_logger.error("Failed to get inputStream from GCS bucket - " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to read from the storage!");
        }
        // The caller owns the returned stream and must close it.
        return is;
    }

    @Override
    public void deleteFile(String bucket, String filePath)
    {
        try
        {
            s_logger.info("deleteFile API invoked");
            s_logger.info("Bucket - " + bucket);
            s_logger.info("File Path - " + filePath);

            // Thrown inside the try, so it is caught below and rethrown with the same message
            // after being logged.
            if (!StringUtil.isValid(bucket) || !StringUtil.isValid(filePath))
            {
                throw new IllegalArgumentException(FAILED_TO_DELETE_FILE);
            }

            // API works with URL for keys, encode the key
            filePath = encode(filePath);

            String apiURL = bucket + "/o/" + filePath;
            String endpoint = STORAGE_API_PREFIX + apiURL;
            s_logger.info("Endpoint - " + endpoint);

            String token = GCSClientFactory.generateGCSToken();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + token);

            // Success is assumed whenever deleteRequest returns without throwing.
            HTTPConnector.deleteRequest(endpoint, null, null, headers);
            s_logger.info("File deleted successfully");
        }
        catch (Exception e) {
            s_logger.error("Filed to delete file in GCS - " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException(FAILED_TO_DELETE_FILE);
        }
    }

    @Override
    public List<String> listingsFirstLevel(String bucket, String fileName)
    {
        try
        {
            s_logger.info("listingsFirstLevel API invoked");
            s_logger.info("Bucket - " + bucket + ", File Name - " + fileName);

            // The trailing slash stops a name like data from also matching siblings such as
            // data2/.
            String prefix = fileName.endsWith("/") ? fileName : fileName + "/";
            String apiURL = bucket + "/o?delimiter=" + "/" + "&prefix=" + encode(prefix);
            String endpoint = STORAGE_API_PREFIX + apiURL;
            s_logger.info("Endpoint - " + endpoint);

            String token = GCSClientFactory.generateGCSToken();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + token);

            String content = getAllPages(endpoint, headers);
            JSONObject response = new JSONObject(content);

            // With delimiter=/ the API collapses deeper keys into prefixes: under data/, keys
            // data/a/1, data/a/2 and data/b/x give [data/a/, data/b/], while a direct object
            // data/c.txt lands in items and is not returned. getJSONArray throws when no prefixes
            // field exists, so a folder with no subfolders ends in the catch and returns an empty
            // list.
            JSONArray prefixes = response.getJSONArray("prefixes");

            if (prefixes == null || prefixes.length() == 0)
            {
                return new ArrayList<>(0);
            }
            List<String> prefixList = new ArrayList<String>(prefixes.length());

            for (int i = 0; i < prefixes.length(); i++)
            {
                // Each prefix is the full path, parent included, ending with a slash.
                String p = (String) prefixes.get(i);
                prefixList.add(p);
            }
            return prefixList;

        }
        catch (Exception e) {
            s_logger.error("Failed to list the first level in GCS bucket - " + ExceptionUtil.getDetails(e));
            return new ArrayList<>(0);
        }
    }

    @Override
    public List<String> listings(String bucket, String folderKey)
    {
        try
        {
            s_logger.info("listings API invoked");
            s_logger.info("Bucket - " + bucket + ", File Path - " + folderKey);

            if (!StringUtil.isValid(bucket) || !StringUtil.isValid(folderKey))
            {
                return new ArrayList<>(0);
            }

            // Same trailing-slash rule as listingsFirstLevel, so only keys inside the folder
            // match.
            String prefix = folderKey.endsWith("/") ? folderKey : folderKey + "/";

            // No delimiter, so the listing is recursive: every object at any depth under the
            // prefix, including zero-byte folder markers whose names end in a slash.
            String apiURL = bucket + "/o?prefix=" + encode(prefix);
            String endpoint = STORAGE_API_PREFIX + apiURL;
            s_logger.info("Endpoint URL - " + endpoint);

            String token = GCSClientFactory.generateGCSToken();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + token);

            String response = getAllPages(endpoint, headers);
            if (!StringUtil.isValid(response))
            {
                return new ArrayList<>(0);
            }

            JSONObject responseObj = new JSONObject(response);
            // A folder with no objects has no items field; getJSONArray then throws and the catch
            // returns an empty list.
            JSONArray items = responseObj.getJSONArray("items");

            if (items == null || items.length() == 0)
            {
                return new ArrayList<>(0);
            }

            List<String> itemList = new ArrayList<String>(items.length());

            for (int i = 0; i < items.length(); i++)
            {
                JSONObject item = (JSONObject) items.get(i);
                itemList.add(item.getString("name"));
            }
            return itemList;
        }
        catch (Exception e) {
            s_logger.error("Failed to list all files from the bucket - " + bucket + ", folderKey - " + folderKey
                    + " due to " + ExceptionUtil.getDetails(e));
        }
        return new ArrayList<>(0);
    }

    @Override
    public List<String> listFromPrefixOnly(String bucket, String folderKey, String matchingFileName)
    {
        try {
            s_logger.info("listings API invoked");
            s_logger.info("Bucket - " + bucket + ", File Path - " + folderKey);

            if (!(StringUtil.isValid(bucket)) || !StringUtil.isValid(folderKey)) {
                return new ArrayList<String>(0);
            }

            String prefix = folderKey.endsWith("/") ? folderKey : folderKey + "/";

            // The delimiter limits items to objects directly under the prefix; deeper keys go to
            // prefixes and are ignored here.
            String apiURL = bucket + "/o?prefix=" + encode(prefix) + "&delimiter=" + "/";
            String endpoint = STORAGE_API_PREFIX + apiURL;
            s_logger.info("Endpoint URL - " + endpoint);

            String token = GCSClientFactory.generateGCSToken();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + token);

            String response = getAllPages(endpoint, headers);
            if (!StringUtil.isValid(response)) {
                return new ArrayList<String>(0);
            }

            JSONObject responseObj = new JSONObject(response);
            JSONArray items = responseObj.getJSONArray("items");

            if (items == null || items.length() == 0) {
                return new ArrayList<String>(0);
            }

            List<String> itemList = new ArrayList<String>(items.length());

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = (JSONObject) items.get(i);
                String name = item.getString("name");
                // Skips folder markers, such as the object named exactly as the prefix.
                if (!name.endsWith("/"))
                {
                    // Case-insensitive substring match: matchingFileName csv keeps
                    // data/Report.CSV. A null matchingFileName throws once an item is reached, and
                    // the method returns an empty list.
                    if (name.toLowerCase()
                            .contains(matchingFileName.toLowerCase()))
                    {
                        itemList.add(name);
                    }
                }
            }
            return itemList;
        } catch (Exception e) {
            s_logger.error("Failed to list all files from the bucket - " + bucket + ", folderKey - " + folderKey
                    + " due to " + ExceptionUtil.getDetails(e));
        }
        return new ArrayList<String>(0);
    }

    // A listing answers a page at a time (1000 entries by default): the pages after the first are asked for by
    // their nextPageToken and their items and prefixes added to the first's
    private static String getAllPages(String endpoint, Map<String, String> headers) throws Exception
    {
        // The endpoint must already carry a query string, as every listing caller's does, because
        // later pages are requested by appending &pageToken.
        JSONObject all = new JSONObject(HTTPConnector.getRequest(endpoint, null, null, headers));
        // The loop stops on the first page that has no nextPageToken. The merged object keeps the
        // first page's token field, which callers never read.
        for (JSONObject page = all; page.has("nextPageToken"); )
        {
            // Only the token changes between requests; prefix, delimiter and headers stay the
            // same, so the pages continue one listing.
            page = new JSONObject(HTTPConnector.getRequest(endpoint + "&pageToken=" + encode(page.getString("nextPageToken")), null, null, headers));
            for (String field : new String[] {"items", "prefixes"})
            {
                // append creates the array on all when the first page had none, so entries from
                // later pages are never lost; optJSONArray returns null for a page lacking the
                // field, and that page is skipped.
                JSONArray entries = page.optJSONArray(field);
                for (int i = 0; entries != null && i < entries.length(); i++)
                    all.append(field, entries.get(i));
            }
        }
        return all.toString();
    }

    // Keys and prefixes travel in the URL: percent-encoded, a space as %20, since a + in a path is a plus
    private static String encode(String text) throws Exception
    {
        // URLEncoder turns a literal plus into %2B before spaces become +, so only spaces are
        // changed here: a/b c+d.txt becomes a%2Fb%20c%2Bd.txt.
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }

    @Override
    public boolean doesObjectExist(String bucket, String filePath)
    {
        try
        {
            s_logger.info("doesObjectExist invoked");
            s_logger.info("Bucket - " + bucket);
            s_logger.info("File path - " + filePath);

            // API works with URL for keys, encode the key
            filePath = encode(filePath);

            String apiURL = bucket + "/o/" + filePath + "?alt=media";
            String endpoint = STORAGE_API_PREFIX + apiURL;
            s_logger.info("Endpoint URL - " + endpoint);

            String token = GCSClientFactory.generateGCSToken();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + token);

            // Fetches the object's content with alt=media and discards it; any exception, whatever
            // its cause, is read as the object not existing.
            HTTPConnector.getRequest(endpoint, null, null, headers);
            return Boolean.TRUE;
        }
        catch (Exception e) {
            s_logger.error("Failed to check file exist in GCS bucket - " + ExceptionUtil.getDetails(e));
        }
        return Boolean.FALSE;
    }

    @Override
    public List<String> listingFiles(String bucket, String folderKey, String matchingFileName)
    {
        try
        {
            s_logger.info("listingFiles API invoked");
            s_logger.info("Bucket - " + bucket + ", File Path - " + folderKey + ", Matching File Name - "
                    + matchingFileName);

            List<String> keys = listings(bucket, folderKey);

            // A missing or invalid matchingFileName yields an empty list, not the full listing.
            if (keys.size() == 0 || !StringUtil.isValid(matchingFileName))
            {
                return new ArrayList<>(0);
            }
            List<String> matchingKeys = new ArrayList<String>();

            for (String key : keys)
            {
                // Keys from the recursive listing ending in a slash are folder markers and never
                // count as matching files.
                if (key.endsWith("/")) // folder
                {
                    continue;
                }

                if (key.toLowerCase().contains(matchingFileName.toLowerCase()))
                {
                    matchingKeys.add(key); // add the matching key
                }
            }
            return matchingKeys;
        }
        catch (Exception e) {
            s_logger.error("Failed to list matching files in GCS bucket - " + ExceptionUtil.getDetails(e));
        }
        return new ArrayList<>(0);
    }

    @Override
    public String mostRecentDir(String bucketName, String folderKey)
    {
        // A null name turns the name filter off, so every folder marker is a candidate.
        return mostRecent(bucketName, folderKey, null, Boolean.TRUE);
    }

    @Override
    public String mostRecentFile(String bucketName, String folderKey, String matchingFileName)
    {
        return mostRecent(bucketName, folderKey, matchingFileName, Boolean.FALSE);
    }

    @Override
    public String mostRecent(String bucket, String folderKey, String matchingFileName, boolean isDirectory)
    {
        // Best timestamp and name found so far; recentDirPath stays null when nothing qualifies or
        // any step fails.
        String recentDirTimestamp = "";
        String recentDirPath = null;
        try
        {
            s_logger.info("mostRecent API invoked");
            s_logger.info("Bucket - " + bucket);

            s_logger.info("Folder Key - " + folderKey + ", Matching File Name - " + matchingFileName
                    + ", isDirectory - " + isDirectory);

            if (!StringUtil.isValid(bucket) || !StringUtil.isValid(folderKey))
            {
                return recentDirPath;
            }

            String prefix = folderKey.endsWith("/") ? folderKey : folderKey + "/";
            String apiURL = bucket + "/o?prefix=" + encode(prefix);
            String endpoint = STORAGE_API_PREFIX + apiURL;
            s_logger.info("Endpoint - " + endpoint);

            String token = GCSClientFactory.generateGCSToken();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + token);

            String response = getAllPages(endpoint, headers);

            if (!StringUtil.isValid(response))
            {
                return recentDirPath;
            }

            JSONObject responseObj = new JSONObject(response);
            JSONArray items = responseObj.getJSONArray("items");

            if (items == null || items.length() == 0)
            {
                return recentDirPath;
            }

            for (int i = 0; i < items.length(); i++)
            {
                JSONObject item = (JSONObject) items.get(i);
                String itemName = item.getString("name");

                // Keeps only folder markers when isDirectory is true and only ordinary objects
                // when it is false.
                if (isDirectory != itemName.endsWith("/"))
                {
                    continue;
                }

                // Same case-insensitive substring rule as listingFiles, applied only when a name
                // is given.
                if (matchingFileName != null && !itemName.toLowerCase().contains(matchingFileName.toLowerCase()))
                {
                    continue; // file doesn't matches the criteria
                }

                String updatedTimeStamp = item.getString("updated");

                // The updated field is an RFC 3339 timestamp, parsed as OffsetDateTime so that
                // different offsets compare correctly. A candidate replaces the best only when it
                // is strictly later, so on equal times the first one listed wins.
                if (!StringUtil.isValid(recentDirTimestamp)
                        || (OffsetDateTime.parse(recentDirTimestamp).isBefore(OffsetDateTime.parse(updatedTimeStamp))))
                {
                    recentDirTimestamp = updatedTimeStamp;
                    recentDirPath = itemName;
                }
            }
        }
        catch (Exception e) {
            s_logger.error("Failed to get most recent directory from GCS - " + ExceptionUtil.getDetails(e));
        }
        return recentDirPath;
    }

    @Override
    public List<List<String>> readStorageZipFileWithMultipleEntries(String bucket, String filePath, Boolean readEntriesWithFileNames)
    {
        InputStream is = null;

        try
        {
            is = getStorageInputStream(bucket, filePath);

            // Both the fetch and the zip parsing run inside the try, so a failure in either
            // reaches the caller as the same fixed message.
            return StorageFileReadHelper.readZipFileWithMultipleEntries(filePath, is, readEntriesWithFileNames);
        }
        catch (Exception e) {
            s_logger.error("Failed to read zip file with multiple entries from GCS. FilePath - " + filePath
                    + ", due to " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to read from the storage!");
        }
    }

    @Override
    public boolean doesBucketExist(String bucketName)
    {
        try
        {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + GCSClientFactory.generateGCSToken());

            // A GET on the bucket's own metadata URL; any exception, not only a missing bucket,
            // gives false.
            HTTPConnector.getRequest(STORAGE_API_PREFIX + bucketName, null, null, headers);
            return Boolean.TRUE;
        }
        catch (Exception e) {
            s_logger.error("Failed to check bucket exist in GCS - " + ExceptionUtil.getDetails(e));
        }
        return Boolean.FALSE;
    }

    @Override
    public boolean doesFolderExist(String bucketName, String filePath)
    {
        try
        {
            // A folder counts as present when at least one object key starts with this
            // slash-terminated prefix; a null filePath throws here and the method returns false.
            String prefix = filePath.endsWith("/") ? filePath : filePath + "/";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + GCSClientFactory.generateGCSToken());

            // maxResults=1 keeps the check to a single small page, since one matching key is
            // enough to decide.
            String response = HTTPConnector.getRequest(STORAGE_API_PREFIX + bucketName + "/o?maxResults=1&prefix=" + encode(prefix), null, null, headers);
            JSONArray items = new JSONObject(response).optJSONArray("items");
            // optJSONArray gives null when the folder is empty, so no exception is needed for the
            // false case.
            return items != null && items.length() > 0;
        }
        catch (Exception e) {
            s_logger.error("Failed to check folder exist in GCS - " + ExceptionUtil.getDetails(e));
        }
        return Boolean.FALSE;
    }
}
