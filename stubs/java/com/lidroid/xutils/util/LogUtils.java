// Stand-in for xUtils 2's com.lidroid.xutils.util.LogUtils (the library is not served by any registry).
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Static logging over android.util.Log under one tag.
 */
public class LogUtils {

	/**
	 * Fixed tag here; xUtils derives the tag from its caller.
	 */
	private static final String TAG = "LogUtils";

	private LogUtils() {
	}

	public static void d(String content) {
		Log.d(TAG, content);
	}

	public static void e(String content) {
		Log.e(TAG, content);
	}
}
