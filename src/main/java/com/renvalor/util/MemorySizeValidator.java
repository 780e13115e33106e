/*
 * Checks whether a payload fits the JVM heap and throws IllegalStateException with a user-facing
 * message when 1.5 times its uncompressed (or estimated) size exceeds the maximum heap. The
 * path-based validate inflates compressed or tar inputs by COMPRESSED_FILE_SIZE_MULTIPLE and
 * passes the result to the size-based validate. That method formats both sizes and lets
 * throwMaxLimitError choose one of four templates by offering and compressed flag.
 * newBoundedBuffer applies the same test on every array write to a growing buffer. The heap limit
 * comes from Runtime unless a test override has been set.
 */
package com.renvalor.util;

import java.io.ByteArrayOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MemorySizeValidator {
    private static final Logger s_logger = LogManager.getLogger(MemorySizeValidator.class);
    public static final String INSUFFICIENT_MEMORY = "Insufficient Memory_@_";
    public static final String EE_FIX = ", whereas this tool's allocated memory is only @xmx_size@. Increase this tool's memory size (i.e., -Xmx) to be 2x the size of your file. You can increase the memory size (i.e., -Xmx) by specifying it in launch-yc-server.sh (in Linux) or launch-yc-server.bat (in Windows).";
    public static final String CONTACT = "reach out to support@vendor.example if you need further help!";
    public static final String PE_FIX = ". Tool doesn't have sufficient capacity to analyze this big file. Please " + CONTACT;
    public static final String COMPRESSED_MSG = "Your file's size, is @size@ (when uncompressed)";
    public static final String UNCOMPRESSED_MSG = "Your file size is @size@";

    public static final String EE_MAX_LIMIT_COMPRESSED_MSG = INSUFFICIENT_MEMORY + COMPRESSED_MSG + EE_FIX;
    public static final String EE_MAX_LIMIT_UNCOMPRESSED_MSG = INSUFFICIENT_MEMORY + UNCOMPRESSED_MSG + EE_FIX;
    public static final String PE_MAX_LIMIT_COMPRESSED_MSG = INSUFFICIENT_MEMORY + COMPRESSED_MSG + PE_FIX;
    public static final String PE_MAX_LIMIT_UNCOMPRESSED_MSG = INSUFFICIENT_MEMORY + UNCOMPRESSED_MSG + PE_FIX;
    public static final String EE_RUNTIME_LIMIT_MSG = "Tool is busy processing other requests. It doesn't have sufficient capacity to take new requests. Please try after some time. ";
    public static final String PE_RUNTIME_LIMIT_MSG = EE_RUNTIME_LIMIT_MSG + "If problem persist please " + CONTACT;

    /**
     * For example, a 200 MB compressed payload is treated as 1200 MB once uncompressed.
     */
    public static final int COMPRESSED_FILE_SIZE_MULTIPLE = 6;

    /**
     * For a compressed file only the compressed size is known up front,
     * so its uncompressed size is estimated as COMPRESSED_FILE_SIZE_MULTIPLE times the compressed size.
     */
    public static long validate(long payloadSize, String filePath) {
        String fileName = FileUtil.getFileName(filePath);
        boolean isCompressedFile = Boolean.FALSE;

        // Assume uncompressed file is COMPRESSED_FILE_SIZE_MULTIPLE times compressed file.
        // So that we can throw error before reading the whole file to see whether is it having enough memory or not for processing.
        long uncompressedFileSize = payloadSize;
        // Tar files count as compressed here, so they receive the same sixfold estimate as the
        // compressed formats.
        if(FileUtil.isTarFile(filePath) || UnCompressUtil.isSupportedCompressedFormat(fileName)) {
            uncompressedFileSize = payloadSize * COMPRESSED_FILE_SIZE_MULTIPLE;
            isCompressedFile = Boolean.TRUE;
        }
        return validate(uncompressedFileSize, isCompressedFile);
    }

    public static long validate(long unCompressedFileSize,
                               boolean isCompressedFile) {
        long maxMemory = getMemorySize();
        String fileSizeGB = BytesFormatterHack.toStringInputInBytes(unCompressedFileSize);
        String maxMemoryGB = BytesFormatterHack.toStringInputInBytes(maxMemory);

        // Demands 50% headroom over the file size, computed in float arithmetic. With a 1024 MB
        // heap, a 700 MB file needs 1050 MB and is rejected, while 680 MB needs 1020 MB and
        // passes.
        if ((unCompressedFileSize * 1.5f) > maxMemory) {
            throwMaxLimitError(unCompressedFileSize, isCompressedFile, fileSizeGB, maxMemoryGB);
        } else {
            s_logger.info("File size: " + fileSizeGB + " is with in -Xmx " + maxMemoryGB + " limit");
        }
        // Returns the size that was checked, so the path-based overload hands callers its estimate
        // rather than the raw payload size.
        return unCompressedFileSize;
    }

    /**
     * A buffer for content whose size is not known up front (a chunked body, a location, a decompressed payload):
     * it throws the max limit error as soon as what is written to it does not fit.
     */
    public static ByteArrayOutputStream newBoundedBuffer(boolean isCompressedFile) {
        return new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                // The cheap comparison runs first, so validate and its string formatting run only
                // when this write would exceed the limit. The sum is widened to long so count plus
                // len cannot overflow int. validate repeats the same test and throws, so
                // super.write is skipped and the buffer keeps its earlier contents.
                if ((count + (long) len) * 1.5f > getMemorySize()) {
                    validate(count + (long) len, isCompressedFile);
                }
                super.write(b, off, len);
            }
        };
    }

    public static String throwMaxLimitError(long unCompressedFileSize,
                                             boolean isCompressedFile, String fileSizeGB,
                                             String maxMemoryGB) {
        String errMsg = null;
        if (AppOfferingEnum.isFree()){
            errMsg = (isCompressedFile ? PE_MAX_LIMIT_COMPRESSED_MSG : PE_MAX_LIMIT_UNCOMPRESSED_MSG).replace("@size@", fileSizeGB);
        } else {
            errMsg = (isCompressedFile ? EE_MAX_LIMIT_COMPRESSED_MSG : EE_MAX_LIMIT_UNCOMPRESSED_MSG).replace("@size@", fileSizeGB).replace("@xmx_size@", maxMemoryGB);
        }
        s_logger.error(errMsg);
        throw new IllegalStateException(errMsg);
    }

    /**
     * Like throwMaxLimitError, this always throws; it chooses the longer message for the free
     * offering.
     */
    public static String throwRuntimeLimitError() {
        String errMsg =  (AppOfferingEnum.isFree() ? PE_RUNTIME_LIMIT_MSG : EE_RUNTIME_LIMIT_MSG);
        s_logger.error(errMsg);
        throw new IllegalStateException(errMsg);
    }

    /**
     * -1 means no override. Any other value set by initMemorySize replaces the JVM maximum in
     * getMemorySize until resetMemorySize. Because the field is static, the override affects every
     * caller in the JVM.
     */
    private static long s_uniTestMaxMemory = -1;

    protected static void initMemorySize(long memorySize) {
        s_uniTestMaxMemory = memorySize;
    }

    protected static void resetMemorySize() {
        s_uniTestMaxMemory = -1;
    }

    protected static long getMemorySize() {
        if (s_uniTestMaxMemory != -1) {
            return s_uniTestMaxMemory;
        }

        // maxMemory is the heap ceiling set by -Xmx, so the limit check compares against that
        // ceiling regardless of how much heap is in use right now.
        return Runtime.getRuntime().maxMemory();
    }

    protected static long getCurrentAvailableMemorySize() {
        // freeMemory counts unused space only in the heap allocated so far, which can still grow
        // toward maxMemory.
        return Runtime.getRuntime().freeMemory();
    }
}
