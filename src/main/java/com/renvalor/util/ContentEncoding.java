package com.renvalor.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

/*
 * The compressed formats that are read. Each answers to its file extension (first name)
 * and to the Content-Encoding spellings that clients send.
 */
public enum ContentEncoding
{
	ZIP("zip", "application/zip", "x-zip-compressed"),
	GZ("gz", "gzip", "x-gzip", "application/gzip"),
	XZ("xz", "x-xz", "application/x-xz"),
	Z("z", "compress", "x-compress"),
	LZMA("lzma", "x-lzma"),
	DEFLATE("deflate"),
	SNAPPY("sz", "snappy", "x-snappy-framed"),
	LZ4("lz4", "x-lz4"),
	ZSTD("zst", "zstd"),
	BZ2("bz2", "bzip2", "x-bzip2"),
	TAR("tar", "x-tar", "application/x-tar"),
	TGZ("tgz", "tar.gz");

	// The suffix that uploads get after their name: -10-5-3 or --10-5-3
	public static final String UPLOAD_SUFFIX = "--?[0-9]+-[0-9]+-[0-9]+";

	private final String[] names;

	ContentEncoding(String... names)
	{
		this.names = names;
	}

	public static ContentEncoding fromType(String type)
	{
		if (type == null)
			return null;
		for (ContentEncoding encoding : values())
		{
			for (String name : encoding.names)
			{
				if (name.equalsIgnoreCase(type.trim()))
					return encoding;
			}
		}
		return null;
	}

	// True when the path's extension is one of the names, also with the upload suffix after it (gc.log.gz--10-5-3)
	public boolean isFileType(String path)
	{
		return hasExtension(path, names);
	}

	public static boolean hasExtension(String path, String... extensions)
	{
		if (!StringUtil.isValid(path))
			return Boolean.FALSE;
		String extension = FilenameUtils.getExtension(path).toLowerCase();
		for (String name : extensions)
		{
			if (extension.equals(name) || extension.matches(Pattern.quote(name) + UPLOAD_SUFFIX))
				return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public static List<String> getSupportedEncodings()
	{
		List<String> encodings = new ArrayList<>();
		for (ContentEncoding encoding : values())
			encodings.add(encoding.names[0]);
		return encodings;
	}
}
