// Stand-in for xUtils 2's com.lidroid.xutils.bitmap.BitmapDisplayConfig (the library is not served by any
// registry). The app only receives it in BitmapLoadCallBack.onLoadCompleted, so it has no members.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
