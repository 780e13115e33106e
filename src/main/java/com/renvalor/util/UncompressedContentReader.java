package com.renvalor.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/*
 * Reads the lines of uncompressed content as UTF-8, falling back to ISO-8859-1 when the bytes are not UTF-8.
 */
public class UncompressedContentReader
{
	public static List<String> read(String filePath) throws IOException
	{
		File file = new File(filePath);
		// throws IllegalStateException before a file too big for the memory is read whole; its content is uncompressed whatever its name
		MemorySizeValidator.validate(file.length(), false);
		return toLines(Files.readAllBytes(file.toPath()));
	}

	public static List<String> read(InputStream iStream) throws IOException
	{
		// its length is not known up front when the body is chunked or comes from a location
		ByteArrayOutputStream out = MemorySizeValidator.newBoundedBuffer(false);
		// iStream is not closed here; the caller keeps ownership of it.
		iStream.transferTo(out);
		return toLines(out.toByteArray());
	}

	private static List<String> toLines(byte[] bytes) throws IOException
	{
		try
		{
			// A decoder from newDecoder reports malformed input, so bytes that are not UTF-8 throw
			// here instead of becoming replacement characters.
			return toLines(bytes, StandardCharsets.UTF_8.newDecoder());
		}
		catch (CharacterCodingException e)
		{
			// ISO-8859-1 maps every byte to a character, so this second decode cannot fail on
			// content.
			return toLines(bytes, StandardCharsets.ISO_8859_1.newDecoder());
		}
	}

	// decodes line by line, so no copy of the whole text is held beside the bytes and the lines
	private static List<String> toLines(byte[] bytes, CharsetDecoder decoder) throws IOException
	{
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), decoder)))
		{
			String line;
			// readLine strips "\n", "\r\n" and "\r", so line endings are not kept.
			while ((line = reader.readLine()) != null)
				lines.add(line);
		}
		return lines;
	}
}
