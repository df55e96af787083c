package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BoxInfoActivityTest extends BoxTestCase {

	/** Reads the QR code shown by the image view. */
	static String decode(ImageView view) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/** Opens a Settings entry of the main screen and starts the screen it asks for. */
	static <T extends Activity> T openFromSettings(MainActivity main, int entry, Class<T> screen) throws Exception {
		((RadioButton) main.findViewById(R.id.main_tab_setting)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(entry).performClick();
		Intent intent = waitForStart(main);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void unsubscribe(BoxInfoActivity activity) {
		activity.findViewById(R.id.unsubscribe).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.unsubscribe_warn), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
	}

	@Test
	public void showsTheImeiAndUnbindsTheBox() throws Exception {
		final MainActivity main = MainActivityTest.openMain("13600060031", BOX1, BOX2);
		final BoxInfoActivity activity = openFromSettings(main, R.id.about_box, BoxInfoActivity.class);
		assertEquals("药盒编号：" + BOX1, ((TextView) activity.findViewById(R.id.qr_text)).getText().toString());
		assertEquals(BOX1, decode((ImageView) activity.findViewById(R.id.IMEIQR)));

		unsubscribe(activity);
		waitFor(() -> activity.isFinishing() && main.mBoxInfos.size() == 1 && MainActivityTest.content(main) instanceof HomeFragment);
		assertEquals(BOX2, main.mBoxInfo.getIMEI_id());
	}

	@Test
	public void refusedUnbindKeepsTheScreen() throws Exception {
		final MainActivity main = MainActivityTest.openMain("13600060032", BOX1);
		final BoxInfoActivity activity = openFromSettings(main, R.id.about_box, BoxInfoActivity.class);
		call("user/deleteBox", "IMEI_id", BOX1, "mobile_number", "13600060032");
		unsubscribe(activity);
		waitForToast(R.string.delete_fail);
		assertFalse(activity.isFinishing());
		assertTrue(MainActivityTest.content(main) instanceof SettingFragment);
	}
}
