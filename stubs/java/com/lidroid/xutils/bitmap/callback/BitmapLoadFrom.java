// Stand-in for xUtils 2's com.lidroid.xutils.bitmap.callback.BitmapLoadFrom (the library is not served by any
// registry).
package com.lidroid.xutils.bitmap.callback;

/**
 * Where BitmapUtils found a bitmap; the app never reads it, so the stand-in always passes URI.
 */
public enum BitmapLoadFrom {
	URI
}
