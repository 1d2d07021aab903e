/*
 * Checks sign-in input against two precompiled patterns: a mainland mobile number of exactly 11
 * digits, and a password of 6 to 16 characters; null fails both.
 */
package com.hs.tutu_android.tool;

import java.util.regex.Pattern;

/**
 * 手机号、密码格式校验
 */
public class RegexMatchUtil {

	// 大陆手机号：1开头，第二位3到9，共11位数字
	private static final Pattern UID = Pattern.compile("^1[3-9]\\d{9}$");
	// 密码：6到16位
	private static final Pattern PWD = Pattern.compile("^.{6,16}$");

	public static boolean uidMatcher(String uid) {
		return uid != null && UID.matcher(uid).matches();
	}

	public static boolean pwdMatcher(String pwd) {
		return pwd != null && PWD.matcher(pwd).matches();
	}
}
