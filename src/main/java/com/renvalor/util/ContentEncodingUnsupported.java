/*
 * Resolves a type name to one of six listed formats through fromType, which compares the name with
 * each constant's single type string.
 */
package com.renvalor.util;

/*
 * Compressed formats that are known but not read (see UnCompressUtil.unsupportedCompressedFormats).
 */
public enum ContentEncodingUnsupported
{
	SEVEN_Z("7z"),
	LZ("lz"),
	LZO("lzo"),
	MAR("mar"),
	APK("apk"),
	TLZ("tlz");

	private final String type;

	ContentEncodingUnsupported(String type)
	{
		this.type = type;
	}

	/**
	 * Comparison trims the input and ignores case, so " 7Z " gives SEVEN_Z; null or an unlisted
	 * type gives null.
	 */
	public static ContentEncodingUnsupported fromType(String type)
	{
		if (type == null)
			return null;
		for (ContentEncodingUnsupported encoding : values())
		{
			if (encoding.type.equalsIgnoreCase(type.trim()))
				return encoding;
		}
		return null;
	}
}
