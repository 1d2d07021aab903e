package com.hs.tutu_android.tool;

public class StringUtil {

	/**
	 * True for null and for "". Whitespace is not trimmed: callers trim first where they need to.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
