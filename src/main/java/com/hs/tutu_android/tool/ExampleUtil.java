package com.hs.tutu_android.tool;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class ExampleUtil {

	/**
	 * True for null and for text that is only whitespace.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * The app's version name, or "" when it cannot be read.
	 */
	public static String GetVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
