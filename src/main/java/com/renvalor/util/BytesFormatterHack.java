/*
 * Formats a byte count with binary units and two decimals in the default locale. For example, 1536
 * gives 1.50 KB, 1048576 gives 1.00 MB, and 512 or any negative count gives plain bytes.
 */
package com.renvalor.util;

public class BytesFormatterHack
{
	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	public static String toStringInputInBytes(long bytes)
	{
		if (bytes >= GB)
			return String.format("%.2f GB", (double) bytes / GB);
		if (bytes >= MB)
			return String.format("%.2f MB", (double) bytes / MB);
		if (bytes >= KB)
			return String.format("%.2f KB", (double) bytes / KB);
		return bytes + " bytes";
	}
}
