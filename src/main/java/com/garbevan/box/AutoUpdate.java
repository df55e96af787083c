/*
 * The caller passes the server's version data to the constructor, which compares versionCode with
 * the installed package's. It then opens the upgrade dialog, or shows a toast if the check was
 * manual. Accepting opens a progress dialog that cannot be cancelled and starts DownloadThread,
 * which writes the file off the UI thread. The thread posts the progress, the dialog's dismissal
 * and the install back to the UI thread. mDownloadDialog and mProgressBar are set before the
 * thread starts and are touched afterwards only on the UI thread.
 */
package com.garbevan.box;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App update check, done by the constructor. When the server's versionCode is above the installed
 * one, the upgrade dialog offers the new version; accepting downloads the apk from download and
 * hands it to the package installer. A manual check with nothing newer says so in a toast.
 */
public class AutoUpdate {

	private static final String TAG = "AutoUpdate";

	private Activity mActivity;
	private String mDownload;
	private Dialog mDownloadDialog;
	private ProgressBar mProgressBar;

	public AutoUpdate(Activity activity, String versionName, int versionCode, String description,
			String download, boolean manual) {
		mActivity = activity;
		mDownload = download;
		// An automatic check that finds nothing newer stays silent; only a manual one tells the
		// user.
		if (versionCode > getVersionCode()) {
			showUpgradeDialog(versionName, description);
		} else if (manual) {
			Toast.makeText(mActivity, mActivity.getString(R.string.version_latest),
					Toast.LENGTH_SHORT).show();
		}
	}

	private int getVersionCode() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// With 0 for a package that cannot be found, any positive server versionCode counts as
			// newer.
			return 0;
		}
	}

	private void showUpgradeDialog(String versionName, String description) {
		final Dialog dialog = new Dialog(mActivity, R.style.CommonDialog);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.upgrade_dialog);

		((TextView) dialog.getWindow().findViewById(R.id.title))
				.setText(String.format(mActivity.getString(R.string.new_version), versionName));
		((TextView) dialog.getWindow().findViewById(R.id.content)).setText(description);

		// after_update
		dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// now_update
		dialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The upgrade dialog closes before the download dialog opens, so only one of them
				// shows at a time.
				dialog.dismiss();
				showDownloadDialog();
			}
		});
	}

	private void showDownloadDialog() {
		mDownloadDialog = new Dialog(mActivity, R.style.CommonDialog);
		// The back key cannot close it while the download runs; the thread dismisses it when the
		// download finishes or fails.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		mDownloadDialog.getWindow().setContentView(R.layout.download);
		mProgressBar = (ProgressBar) mDownloadDialog.getWindow().findViewById(R.id.progress_bar);
		new DownloadThread().start();
	}

	private void install(File apk) {
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
		// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}

	/**
	 * Fetches the apk into the app's external files directory (the cache directory when there is
	 * no external storage), showing the progress, then starts the installer.
	 */
	private class DownloadThread extends Thread {

		@Override
		public void run() {
			// getExternalFilesDir returns null when external storage isn't available, and the
			// cache directory is used then. In either place the file is update.apk, and each
			// download overwrites it.
			File dir = mActivity.getExternalFilesDir(null);
			if (dir == null) {
				dir = mActivity.getCacheDir();
			}
			final File apk = new File(dir, "update.apk");
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(mDownload).openConnection();
				// -1 when the server sends no length. Progress is then never posted, and the bar
				// stays where it started.
				int length = connection.getContentLength();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
					byte[] buffer = new byte[8192];
					int count = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						count += read;
						if (length > 0) {
							// The multiplication is done in long: 31457280 bytes read times 100 is
							// more than an int can hold. Read against 62914560 bytes, that gives
							// 50.
							final int progress = (int) (count * 100L / length);
							// The bar may only be changed on the UI thread, so each value is
							// posted there as its own final copy.
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mProgressBar.setProgress(progress);
								}
							});
						}
					}
				} finally {
					// Try-with-resources has already closed both streams when this finally block
					// disconnects.
					connection.disconnect();
				}
				// Reached only once the whole body is written and the streams are closed, so the
				// installer gets the complete file.
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mDownloadDialog.dismiss();
						install(apk);
					}
				});
			} catch (IOException e) {
				// Any I/O failure, from opening the connection to writing the file, is logged and
				// closes the dialog. The partly written file stays on disk and no install starts.
				Log.e(TAG, "download " + mDownload, e);
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mDownloadDialog.dismiss();
					}
				});
			}
		}
	}
}
