/*
 * Decompresses an input stream in one of several formats and writes the decoded bytes to the
 * single file at the path given to the constructor, instead of returning them, so every method
 * returns null. Each method wraps the caller's stream in a format decoder and opens a
 * FileOutputStream on that path. It copies until the decoder reports end of stream and lets
 * try-with-resources close both. For zip, tar and tgz archives, the contents of the entries read
 * are written one after another into that one file. Any failure is logged in full and rethrown as
 * IllegalArgumentException carrying a short description and the original cause.
 */
package com.renvalor.util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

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
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpUncompressUtilFile implements HttpUncompressUtil{
    private static final Logger s_logger = LogManager.getLogger(HttpUncompressUtil.class);
    /**
     * Destination shared by every method. Each call opens it with FileOutputStream without append,
     * so a later call replaces whatever an earlier call wrote.
     */
    private String filePath;

    /**
     * The parent directory is prepared once up front because FileOutputStream can create the file
     * itself but cannot create missing directories above it.
     */
    public HttpUncompressUtilFile(String filePath) {
        this.filePath = filePath;
        FileUtil.createParentDirectory(this.filePath);
    }

    @Override
    public byte[] uncompressZip(InputStream iStream) {
        // zip4j's ZipInputStream walks local file headers in stream order, so the archive can be
        // read straight from the caller's stream. Resources close in reverse order: the output
        // file first, then the zip stream.
        try (final ZipInputStream zis = new ZipInputStream(iStream);
             FileOutputStream out = new FileOutputStream(filePath)) {
            s_logger.info("uncompressed zip file path: " +this.filePath);
            LocalFileHeader localFileHeader;
            // The -1 is only a placeholder; the inner loop assigns readLen before it is ever used.
            int readLen = -1;
            byte[] buff = new byte[4096];
            // getNextEntry returns null once no headers remain. An archive with no entries
            // therefore leaves an empty output file rather than an error.
            while ((localFileHeader = zis.getNextEntry()) != null) {
                // Directory entries carry no data, so skipping them means only file contents reach
                // the output.
                if (localFileHeader.isDirectory()) {
                    continue;
                }
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // this loop drains one entry and the outer loop moves on. For example, entries of
                // 5000 and 300 bytes produce a 5300-byte file with the first entry's bytes first,
                // written in chunks of at most 4096.
                while ((readLen = zis.read(buff)) != -1) {
                    out.write(buff, 0, readLen);
                }
            }
            s_logger.info("File uncompressed successfully!");
        } catch (Exception e) {
            // The log gets the full details while the thrown message carries only the brief form.
            // The original exception is kept as the cause.
            s_logger.error("Failed to uncompress zip format: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to uncompress zip format: " + ExceptionUtil.getBriefDetails(e), e);
        }
        // The result lives in the file, so the byte[] return is null on success. Failures never
        // reach this line because the catch always rethrows.
        return null;
    }

    @Override
    public byte[] uncompressGZ(InputStream iStream) {
        // GZIPInputStream reads and checks the gzip header in its constructor. Because the decoder
        // is opened before the FileOutputStream, input that is not gzip fails before the
        // destination is created or truncated.
        try (GZIPInputStream gis = new GZIPInputStream(iStream);
             FileOutputStream out = new FileOutputStream(filePath)) {
            // Read up to 1024 bytes, write exactly the count returned, and stop at -1. A 2500-byte
            // payload whose reads fill the buffer is written as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            s_logger.error("Failed to uncompress GZ format: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to uncompress GZ format: " + ExceptionUtil.getBriefDetails(e), e);
        }
        return null;
    }

    @Override
    public byte[] uncompressXZ(InputStream iStream) {
        // From here on, the single-stream formats differ only in the Commons Compress decoder
        // class; the copy loop, logging and null result are the same.
        try (XZCompressorInputStream xzis = new XZCompressorInputStream(iStream);
             FileOutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = xzis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            s_logger.error("Failed to uncompress XZ format: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to uncompress XZ format: " + ExceptionUtil.getBriefDetails(e), e);
        }
        return null;
    }

    @Override
    public byte[] uncompressZ(InputStream iStream) {
        try (ZCompressorInputStream zis = new ZCompressorInputStream(iStream);
             FileOutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = zis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            s_logger.error("Failed to uncompress Z format: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to uncompress Z format: " + ExceptionUtil.getBriefDetails(e), e);
        }
        return null;
    }

    @Override
    public byte[] uncompressLZMA(InputStream iStream) {
        try (LZMACompressorInputStream lzmais = new LZMACompressorInputStream(iStream);
             FileOutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = lzmais.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            s_logger.error("Failed to uncompress LZMA format: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to uncompress LZMA format: " + ExceptionUtil.getBriefDetails(e), e);
        }
        return null;
    }

    @Override
    public byte[] uncompressDEFLATE(InputStream iStream) {
        try (DeflateCompressorInputStream deflateis = new DeflateCompressorInputStream(iStream);
             FileOutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = deflateis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            s_logger.error("Failed to uncompress Deflate format: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to uncompress Deflate format: " + ExceptionUtil.getBriefDetails(e), e);
        }
        return null;
    }

    @Override
    public byte[] uncompressSZ(InputStream iStream) {
        // The framed Snappy format is expected here, not raw Snappy blocks.
        try (FramedSnappyCompressorInputStream szis = new FramedSnappyCompressorInputStream(iStream);
             FileOutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = szis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            s_logger.error("Failed to uncompress Snappy format: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to uncompress Snappy format: " + ExceptionUtil.getBriefDetails(e), e);
        }
        return null;
    }

    @Override
    public byte[] uncompressLZ4(InputStream iStream) {
        // The framed LZ4 format is expected here, not raw LZ4 blocks.
        try (FramedLZ4CompressorInputStream lz4is = new FramedLZ4CompressorInputStream(iStream);
             FileOutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = lz4is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            s_logger.error("Failed to uncompress LZ4 format: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to uncompress LZ4 format: " + ExceptionUtil.getBriefDetails(e), e);
        }
        return null;
    }

    @Override
    public byte[] uncompressBZ2(InputStream iStream) {
        // With this single-argument constructor, only the first bzip2 stream in the input is
        // decoded; anything after its end is not read.
        try (BZip2CompressorInputStream bz2is = new BZip2CompressorInputStream(iStream);
             FileOutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bz2is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            s_logger.error("Failed to uncompress BZip2 format: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to uncompress BZip2 format: " + ExceptionUtil.getBriefDetails(e), e);
        }
        return null;
    }

    @Override
    public byte[] uncompressZSTD(InputStream iStream) {
        // Commons Compress needs the zstd-jni library at runtime to construct this decoder.
        try (ZstdCompressorInputStream zstdis = new ZstdCompressorInputStream(iStream);
             FileOutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len= zstdis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            s_logger.error("Failed to uncompress ZSTD format: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to uncompress ZSTD format: " + ExceptionUtil.getBriefDetails(e), e);
        }
        return null;
    }

    @Override
    public byte[] uncompressTAR(InputStream iStream) {
        // Entries are read one after another from the stream. An entry with no data, such as a
        // directory, gives an immediate -1 and adds nothing to the output.
        try (final TarArchiveInputStream tis = new TarArchiveInputStream(iStream);
             FileOutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[1024];
            TarArchiveEntry entry = null;
            // entry serves only as the loop's end test. After getNextEntry positions on an entry,
            // tis.read returns that entry's data and -1 at its end.
            while ((entry = tis.getNextEntry()) != null) {
                int len;
                // Write contents from stream to file
                while ((len = tis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            s_logger.error("Failed to uncompress tar format: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to uncompress tar format: " + ExceptionUtil.getBriefDetails(e), e);
        }
        return null;
    }

    @Override
    public byte[] uncompressTGZ(InputStream iStream) {
        // The gzip decoder feeds the tar reader directly, so the compressed archive is never
        // stored. Closing runs in reverse order: the output file, then the tar reader, then the
        // gzip stream.
        try (GzipCompressorInputStream gzipIn = new GzipCompressorInputStream(iStream);
             final TarArchiveInputStream tarIn = new TarArchiveInputStream(gzipIn);
             FileOutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[1024];

            TarArchiveEntry entry = null;
            // As in uncompressTAR, the contents of all entries are concatenated into the one
            // output file in archive order.
            while ((entry = tarIn.getNextEntry()) != null) {
                int len;
                // Write contents from stream to file
                while ((len = tarIn.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            s_logger.error("Failed to uncompress tgz format: " + ExceptionUtil.getDetails(e));
            throw new IllegalArgumentException("Failed to uncompress tgz format: " + ExceptionUtil.getBriefDetails(e), e);
        }

        return null;
    }
}
