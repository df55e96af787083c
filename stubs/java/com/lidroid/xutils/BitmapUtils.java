// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (the library is not served by any registry).
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * Loads images from URLs off the main thread and hands them to a callback on the main thread. Loaded images
 * are kept in a disk cache (files in the context's cache dir, named after the URL). The app's callers switch
 * the disk cache on and the memory cache off, so the stand-in has only the disk cache and ignores both switches.
 */
public class BitmapUtils {

	private static final int TIMEOUT = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Context mContext;
	private final File mDiskCacheDir;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final BitmapDisplayConfig mDisplayConfig = new BitmapDisplayConfig();
	private int mLoadFailedImageId;

	public BitmapUtils(Context context) {
		mContext = context;
		mDiskCacheDir = new File(context.getCacheDir(), "portraitCache");
	}

	public void configDiskCacheEnabled(boolean enabled) {
	}

	public void configMemoryCacheEnabled(boolean enabled) {
	}

	public void configDefaultLoadFailedImage(int resId) {
		mLoadFailedImageId = resId;
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		// Loads are not tied to their view in this stub: a view given a new URI still gets the
		// older load's callback, in either order, whereas xUtils cancels a view's older load.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					File file = getDiskCacheFile(uri);
					if (file.exists()) {
						bitmap = BitmapFactory.decodeFile(file.getPath());
					}
					if (bitmap == null) {
						byte[] data = download(uri);
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						if (bitmap != null) {
							mDiskCacheDir.mkdirs();
							FileOutputStream out = new FileOutputStream(file);
							out.write(data);
							out.close();
						}
					}
				} catch (IOException e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							callBack.onLoadCompleted(container, uri, result, mDisplayConfig, BitmapLoadFrom.URI);
						} else {
							Drawable drawable = mLoadFailedImageId == 0 ? null
									: mContext.getResources().getDrawable(mLoadFailedImageId);
							callBack.onLoadFailed(container, uri, drawable);
						}
					}
				});
			}
		});
	}

	/**
	 * Empties the disk cache.
	 */
	public void clearCache() {
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Removes the disk cache entry of one URL.
	 */
	public void clearDiskCache(String uri) {
		getDiskCacheFile(uri).delete();
	}

	private File getDiskCacheFile(String uri) {
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b));
			}
			return new File(mDiskCacheDir, name.toString());
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] download(String uri) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() >= 300) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			return HttpUtils.readBytes(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
