/*
 * Each public entry point has an Activity form and a Fragment form, and both pass into one private
 * method that takes the caller as Object. startForResult then picks the matching
 * startActivityForResult. startPhotoZoom sizes the crop output from the drawable it is given.
 * toRoundBitmap and zoomImg turn the returned bitmap into a round or resized one.
 */
package com.garbevan.box;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.io.File;

/**
 * Portrait helpers. A new portrait is picked from the gallery (request 1) or taken with the camera
 * into face.jpg in the external storage root (request 2); the caller's onActivityResult then
 * crops it with startPhotoZoom (request 3, the bitmap comes back in the "data" extra).
 * The Fragment variants start the activities through the fragment, so that its own
 * onActivityResult receives the results.
 */
public class Portrait {

	/**
	 * These are private, so a caller's onActivityResult has to match the plain values 1, 2 and 3.
	 */
	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_CROP = 3;

	public static void showSelectPortraitDialog(Activity activity, int anchorViewId) {
		showSelectPortraitDialog(activity, activity, anchorViewId);
	}

	public static void showSelectPortraitDialog(Fragment fragment, int anchorViewId) {
		showSelectPortraitDialog(fragment.getActivity(), fragment, anchorViewId);
	}

	/**
	 * uri is the image to crop; drawableRes is used only for the output size.
	 */
	public static void startPhotoZoom(Activity activity, Uri uri, int drawableRes) {
		startForResult(activity, getCropIntent(activity, uri, drawableRes), REQUEST_CROP);
	}

	public static void startPhotoZoom(Fragment fragment, Uri uri, int drawableRes) {
		startForResult(fragment, getCropIntent(fragment.getActivity(), uri, drawableRes), REQUEST_CROP);
	}

	/**
	 * The popup at the bottom of the anchor view: photograph, phone album, cancel. caller is the
	 * Activity or Fragment that receives the result.
	 */
	private static void showSelectPortraitDialog(Activity activity, final Object caller, int anchorViewId) {
		View view = LayoutInflater.from(activity).inflate(R.layout.portrait_popwindow, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background set, together with focusable and outside touchable, a touch outside
		// the popup or the back key dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The anchor only places the popup in the activity's window. Gravity.BOTTOM with zero
		// offsets puts the popup at the bottom of that window, whichever view anchorViewId names.
		View anchor = activity.findViewById(anchorViewId);
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

		view.findViewById(R.id.photograph_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full picture to this file instead of
				// returning a thumbnail, so after request 2 the caller reads face.jpg.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "face.jpg")));
				startForResult(caller, intent, REQUEST_CAMERA);
			}
		});
		view.findViewById(R.id.phone_album_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The user picks one image from the media store, and its Uri comes back as the
				// result's data.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startForResult(caller, intent, REQUEST_ALBUM);
			}
		});
		view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * A square crop whose output has the size of the drawable the portrait replaces.
	 */
	private static Intent getCropIntent(Activity activity, Uri uri, int drawableRes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the drawable's bounds are decoded, without pixels, so its width and height can be
		// read cheaply.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(activity.getResources(), drawableRes, options);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect keeps the crop square. The output takes the drawable's size, so a 120 x 120
		// placeholder gives a 120 x 120 crop.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", options.outWidth);
		intent.putExtra("outputY", options.outHeight);
		intent.putExtra("return-data", true);
		return intent;
	}

	private static void startForResult(Object caller, Intent intent, int requestCode) {
		// A caller that is not a Fragment is cast to Activity; only those two types come in
		// through the public methods.
		if (caller instanceof Fragment) {
			((Fragment) caller).startActivityForResult(intent, requestCode);
		} else {
			((Activity) caller).startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * The largest centred circle of the bitmap, transparent outside it.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// For a 300 x 200 bitmap, size is 200, left is 50 and top is 0, so the middle 200 x 200
		// square is used.
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first as a mask. With SRC_IN, the bitmap drawn next keeps pixels
		// only where the circle is, and the rest of the output stays transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source is the centred square and the destination the whole output, both size x size,
		// so the bitmap is only cropped, not scaled.
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * The bitmap scaled to exactly newWidth x newHeight.
	 */
	public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
		// Filtering smooths the result. Width and height scale independently, so 200 x 100 zoomed
		// to 50 x 50 is squeezed.
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}
