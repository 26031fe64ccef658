/*
 * Each check returns false for null and uses matches(), so the whole string must fit its pattern,
 * not just a part of it.
 */
package com.bellelio.android.xf.util;

import java.util.regex.Pattern;

/**
 * Rules for the account forms: an e-mail address, a password of 6 to 16 letters, digits or
 * underscores, a nickname of 2 to 16 letters, digits, underscores or Chinese characters (no special
 * characters).
 */
public class InputValidationUtil {
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	private static final Pattern PASSWORD = Pattern.compile("\\w{6,16}");
	/**
	 * Java's \w covers only ASCII letters, digits and underscore here; the added range covers
	 * common CJK ideographs, so two Chinese characters already pass.
	 */
	private static final Pattern NICKNAME = Pattern.compile("[\\w\\u4e00-\\u9fa5]{2,16}");

	public static boolean isEmailValid(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isPasswordValid(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean isNicknameValid(String nickname) {
		return nickname != null && NICKNAME.matcher(nickname).matches();
	}
}
