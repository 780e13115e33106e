package com.renvalor.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/*
 * Base64 of text whose chars stand for bytes one to one (ISO-8859-1), so that AESUtil's output round-trips.
 */
public class CodecUtil
{
	public static String base64Encode(String text)
	{
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	public static String base64Decode(String text)
	{
		return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.ISO_8859_1);
	}
}
