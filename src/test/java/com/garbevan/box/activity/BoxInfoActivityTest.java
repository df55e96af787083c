/*
 * Drives the box information screen reached from Settings. It checks that the screen labels the
 * selected box's IMEI and shows it as a QR code. Unbinding either closes the screen and returns
 * the main activity to its home tab with the remaining box, or, when the backend refuses, shows a
 * failure toast and leaves both screens as they were. Both tests go through unsubscribe, which
 * clicks the button, checks the warning dialog's text and confirms it.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BoxInfoActivityTest extends BoxTestCase {

	/** Reads the QR code shown by the image view. */
	static String decode(ImageView view) throws Exception {
		// The image view's drawable must be a BitmapDrawable, or the cast throws and the test
		// fails; ZXing's decode throws too if no QR code is found.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Copies the pixels row by row, with the stride equal to the width, into one ARGB array
		// that RGBLuminanceSource reads before binarizing.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	private static void unsubscribe(BoxInfoActivity activity) {
		activity.findViewById(R.id.unsubscribe).performClick();
		assertEquals(activity.getString(R.string.unsubscribe_warn), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
		confirm();
	}

	@Test
	public void showsTheImeiAndUnbindsTheBox() throws Exception {
		signIn("13600060031", BOX1, BOX2);
		final MainActivity main = openSettings();
		final BoxInfoActivity activity = openFrom(main, R.id.about_box, BoxInfoActivity.class);
		assertEquals("药盒编号：" + BOX1, text(activity, R.id.qr_text));
		assertEquals(BOX1, decode((ImageView) activity.findViewById(R.id.IMEIQR)));

		unsubscribe(activity);
		// All three must hold together, because the main activity reloads its box list and swaps
		// fragments asynchronously after the screen finishes; the list drops from two boxes to
		// one.
		waitFor(() -> activity.isFinishing() && main.mBoxInfos.size() == 1 && content(main) instanceof HomeFragment);
		assertEquals(BOX2, main.mBoxInfo.getIMEI_id());
	}

	@Test
	public void refusedUnbindKeepsTheScreen() throws Exception {
		signIn("13600060032", BOX1);
		final MainActivity main = openSettings();
		final BoxInfoActivity activity = openFrom(main, R.id.about_box, BoxInfoActivity.class);
		// Deletes the box through the API first, so the screen's own unbind request is refused and
		// the delete_fail toast follows.
		call("user/deleteBox", "IMEI_id", BOX1, "mobile_number", "13600060032");
		unsubscribe(activity);
		waitForToast(R.string.delete_fail);
		assertFalse(activity.isFinishing());
		assertTrue(content(main) instanceof SettingFragment);
	}
}
