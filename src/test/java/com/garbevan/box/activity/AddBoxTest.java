/*
 * Tests adding a box through the scan screen end to end, with the real CaptureActivityHandler and
 * decode thread. Frames are pushed into the shadow camera's preview callback and decoded by ZXing.
 * It covers three cases: a free box added with a chosen owner, a box owned by another account
 * joined with that owner's verify code, and refused or cancelled steps that return to scanning.
 * Robolectric does not launch started screens, so each child screen is built by hand and its
 * result fed back with receiveResult.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.garbevan.box.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

public class AddBoxTest extends BoxTestCase {
	private ActivityController<ScanQRActivity> mScan;

	/** Opens the scan screen (the host's player takes the beep) and lets its preview surface come up, which opens the camera. */
	private ScanQRActivity openScan(Intent intent) {
		// Every media source gets empty media info, so preparing the beep player does not fail on
		// an unknown source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		mScan = Robolectric.buildActivity(ScanQRActivity.class, intent).setup();
		SurfaceView preview = mScan.get().findViewById(R.id.preview_view);
		// The fake holder has no real surface behind it, so each registered callback is told by
		// hand that the surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return mScan.get();
	}

	/** Closes the scan screen, so the camera manager (one for the process) lets its camera and decode thread go. */
	@After
	public void closeScan() {
		mScan.pause().stop().destroy();
	}

	/** Hands the camera's preview callback a 640×480 NV21 frame showing a QR code of the text. */
	private static void show(String text) throws Exception {
		// A 360×360 matrix placed at x 140 to 499 and y 60 to 419 is centred in the 640×480 frame:
		// (640 - 360) / 2 = 140 and (480 - 360) / 2 = 60.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
		// NV21 holds a full-size Y plane followed by a half-size interleaved VU plane: 640 × 480 ×
		// 3 / 2 = 460800 bytes.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// Filling with 255 makes the whole Y plane white. The chroma bytes are not read by the
		// luminance decode.
		Arrays.fill(nv21, (byte) 255);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				// The Y index is row × 640 + column. Module (0, 0) lands at 60 × 640 + 140 =
				// 38540.
				nv21[(y + 60) * 640 + x + 140] = matrix.get(x, y) ? 0 : (byte) 255;
			}
		}
		// CameraManager keeps its camera private, so reflection fetches it in order to reach the
		// Robolectric camera shadow.
		Field camera = CameraManager.class.getDeclaredField("mCamera");
		camera.setAccessible(true);
		shadowOf((Camera) camera.get(CameraManager.get())).invokePreviewCallback(nv21);
	}

	/** Waits for the box-name popup, types the name and confirms. */
	private static void nameBox(String name) throws Exception {
		// Polls, since the popup appears only after the decode result has reached the main looper.
		waitFor(() -> popup() != null);
		((EditText) popup().findViewById(R.id.editName)).setText(name);
		popup().findViewById(R.id.ok_btn).performClick();
	}

	@Test
	public void freeBoxIsAddedByItsQrCode() throws Exception {
		signIn("13604000001");
		AddBoxActivity addBox = Robolectric.buildActivity(AddBoxActivity.class).setup().get();
		addBox.findViewById(R.id.Open).performClick();
		// waitForStart returns the intent AddBoxActivity sent, so the scan screen starts with the
		// extras it was given.
		ScanQRActivity scan = openScan(waitForStart(addBox));
		// This code is expected to be refused with R.string.box_valid. Scanning has to go on
		// afterwards for the next frame to be read.
		show("860000000000099");
		waitForToast(R.string.box_valid);
		show(BOX2);

		Intent select = waitForStart(scan);
		ImportContactsActivity owner = Robolectric.buildActivity(ImportContactsActivity.class, select).setup().get();
		((EditText) owner.findViewById(R.id.editName)).setText("王芳");
		((EditText) owner.findViewById(R.id.editPhone)).setText("13904000001");
		owner.findViewById(R.id.ok).performClick();
		// The scan screen is paused before and resumed after receiveResult, as it would be while a
		// child screen is in front.
		mScan.pause();
		shadowOf(scan).receiveResult(select, Activity.RESULT_OK, shadowOf(owner).getResultIntent());
		mScan.resume();
		nameBox("妈妈的药盒");

		MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForStart(scan)).setup().get();
		// Waits until the main screen's box selector shows the new name.
		waitFor(() -> main.findViewById(R.id.name_select) != null && "妈妈的药盒".equals(text(main, R.id.name_select)));
		assertEquals("王芳", main.mBoxInfo.getOwner().getName());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void ownedBoxIsJoinedWithTheOwnersCode() throws Exception {
		register("13604000002", "abc123");
		addBox("13604000002", BOX1);
		signIn("13604000003");
		ScanQRActivity scan = openScan(new Intent());
		show(BOX1);
		nameBox("爸爸的药盒");

		Intent join = waitForStart(scan);
		mScan.pause();
		AddBoxByCodeActivity code = Robolectric.buildActivity(AddBoxByCodeActivity.class, join).setup().get();
		assertTrue(text(code, R.id.prompt_text).contains("13604000002"));
		// The scan screen waits behind, however long the owner takes to pass the code on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		assertFalse(scan.isFinishing());
		EditText edit = code.findViewById(R.id.codeEdit);
		// A wrong code must clear the code field and show the code_valid toast.
		edit.setText(wrongCode("13604000002"));
		code.findViewById(R.id.add_button).performClick();
		waitForToast(R.string.code_valid);
		assertEquals("", edit.getText().toString());
		edit.setText(server.code("13604000002"));
		code.findViewById(R.id.add_button).performClick();
		waitFor(code::isFinishing);

		// No main screen is open to reload, so the scan screen opens it.
		shadowOf(scan).receiveResult(join, Activity.RESULT_OK, shadowOf(code).getResultIntent());
		mScan.resume();
		assertEquals(MainActivity.class.getName(), waitForStart(scan).getComponent().getClassName());
		assertTrue(scan.isFinishing());
		// Asks the server directly about BOX1 for the new account and expects status 204.
		assertEquals(204, call("user/getVerifyBox", "IMEI_id", BOX1, "mobile_number", "13604000003").get("status").getAsInt());
	}

	@Test
	public void refusedOrCancelledStepsGoBackToScanning() throws Exception {
		signIn("13604000004", BOX1);
		ScanQRActivity scan = openScan(new Intent());
		show(BOX1);
		// signIn already bound BOX1 to this account, so its scan is refused with box_repeat and
		// scanning goes on.
		waitForToast(R.string.box_repeat);
		show(BOX2);
		Intent select = waitForStart(scan);
		// A cancelled owner selection, carrying no data, shows the again_scan toast at once, with
		// no wait needed.
		shadowOf(scan).receiveResult(select, Activity.RESULT_CANCELED, null);
		assertEquals(scan.getString(R.string.again_scan), ShadowToast.getTextOfLatestToast());

		show(BOX2);
		select = waitForStart(scan);
		ImportContactsActivity owner = Robolectric.buildActivity(ImportContactsActivity.class, select).setup().get();
		// OK with an empty name is refused with the name_empty toast and the screen stays open.
		owner.findViewById(R.id.ok).performClick();
		assertEquals(owner.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
		((EditText) owner.findViewById(R.id.editName)).setText("王芳");
		owner.findViewById(R.id.ok).performClick();
		assertTrue(owner.isFinishing());
		shadowOf(scan).receiveResult(select, Activity.RESULT_OK, shadowOf(owner).getResultIntent());
		// A name of only spaces is refused with edit_nickname_warn. The next scan of BOX2 must
		// then start the owner selection again.
		nameBox("  ");
		assertEquals(scan.getString(R.string.edit_nickname_warn), ShadowToast.getTextOfLatestToast());
		show(BOX2);
		waitForStart(scan);
	}
}
