/*
 * Wraps activity starts, with or without one extra, plus login input checks by regular expression
 * and a read of the app's version name. A sender and the screen it starts must agree on the extra
 * keys "MESSAGE_BUNDLE" and "MESSAGE_CONTENT".
 */
package com.garbevan.box.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Static helpers to start screens, check input and read the app version.
 */
public class SysUtils {

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * The started screen reads the bundle with getBundleExtra("MESSAGE_BUNDLE").
	 */
	public static void startBundleActivity(Context context, Bundle bundle, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("MESSAGE_BUNDLE", bundle);
		context.startActivity(intent);
	}

	/**
	 * The started screen reads the text with getStringExtra("MESSAGE_CONTENT").
	 */
	public static void startContentActivity(Context context, String content, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("MESSAGE_CONTENT", content);
		context.startActivity(intent);
	}

	/**
	 * A password is 6 to 16 letters or digits.
	 */
	public static boolean isValidPwd(String pwd) {
		// String.matches needs the whole text to fit the pattern, so "abc12" (five characters), a
		// 17-character text, or any space or symbol fails.
		return pwd.matches("[A-Za-z0-9]{6,16}");
	}

	/**
	 * A mobile number is 11 digits starting with 1.
	 */
	public static boolean isMobileNumber(String mobile) {
		// For example "13912345678" passes, but "+8613912345678" fails because the whole text must
		// match.
		return mobile.matches("1[0-9]{10}");
	}

	/**
	 * The versionName of the installed app.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A null result tells the caller the version could not be read, and callers have to
			// handle it.
			return null;
		}
	}
}
