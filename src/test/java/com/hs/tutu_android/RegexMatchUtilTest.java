package com.hs.tutu_android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hs.tutu_android.tool.RegexMatchUtil;

import org.junit.Test;

/** The sign-in and sign-up checks: a mainland mobile number, a password of 6 to 16 characters. */
public class RegexMatchUtilTest {

	@Test
	public void mobileNumberAndPasswordLength() {
		assertTrue(RegexMatchUtil.uidMatcher("13800000000"));
		assertTrue(RegexMatchUtil.uidMatcher("19912345678"));
		assertFalse(RegexMatchUtil.uidMatcher("12800000000"));
		assertFalse(RegexMatchUtil.uidMatcher("1380000000"));
		assertFalse(RegexMatchUtil.uidMatcher("138000000001"));
		assertFalse(RegexMatchUtil.uidMatcher("1380000000a"));
		assertFalse(RegexMatchUtil.uidMatcher(null));

		assertTrue(RegexMatchUtil.pwdMatcher("123456"));
		assertTrue(RegexMatchUtil.pwdMatcher("abcdefgh12345678"));
		assertFalse(RegexMatchUtil.pwdMatcher("12345"));
		assertFalse(RegexMatchUtil.pwdMatcher("abcdefgh123456789"));
		assertFalse(RegexMatchUtil.pwdMatcher(null));
	}
}
