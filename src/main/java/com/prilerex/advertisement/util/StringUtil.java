/*
 * String helpers: an emptiness check that treats null as empty, and a formatter that shows an
 * integer cost as a dollar amount with comma-separated thousands.
 */
package com.prilerex.advertisement.util;

public class StringUtil {
	public static boolean isEmpty(String str)
	{
		return str==null||str.length()<=0;
	}
	public static String getChipsDisplay(int cost)
	{
		String result="$ ";
		if(cost/1000000>0)
		{
			result+=cost/1000000+",";
			cost=cost%1000000;
		}
		// A length above 2 means a millions group was written, so the thousands group prints even
		// when zero, e.g. 2000005 gives "$ 2,000,005".
		if(cost/1000>0||result.length()>2)
		{
			result+=group(result,cost/1000)+",";
			cost=cost%1000;
		}
		result+=group(result,cost);
		return result;
	}
	/**
	 * A group after the first keeps its three digits, e.g. 5 gives "005".
	 */
	private static String group(String result,int value)
	{
		return result.length()>2?String.valueOf(1000+value).substring(1):String.valueOf(value);
	}
}
