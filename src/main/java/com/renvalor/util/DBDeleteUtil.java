package com.renvalor.util;

public class DBDeleteUtil
{
	// Deleting every row of a table is for tests only
	public static void canDelete()
	{
		if (!TContext.isTest())
			throw new IllegalStateException("Deleting all the records is allowed only in tests");
	}
}
