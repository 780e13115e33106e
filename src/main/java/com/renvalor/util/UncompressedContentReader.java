package com.renvalor.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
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
		// throws IllegalStateException before a file too big for the memory is read whole
		MemorySizeValidator.validate(file.length(), filePath);
		return toLines(Files.readAllBytes(file.toPath()));
	}

	public static List<String> read(InputStream iStream) throws IOException
	{
		return toLines(iStream.readAllBytes());
	}

	private static List<String> toLines(byte[] bytes) throws IOException
	{
		String text;
		try
		{
			text = StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		}
		catch (CharacterCodingException e)
		{
			text = new String(bytes, StandardCharsets.ISO_8859_1);
		}

		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new StringReader(text)))
		{
			String line;
			while ((line = reader.readLine()) != null)
				lines.add(line);
		}
		return lines;
	}
}
