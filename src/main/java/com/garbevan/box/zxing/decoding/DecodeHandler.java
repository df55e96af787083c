/*
 * Decodes camera frames on the decode thread's looper with one reusable MultiFormatReader set up
 * from the given hints. A decode message carries the frame bytes in obj and the width and height
 * in arg1 and arg2. Every decode posts exactly one reply to the CaptureActivityHandler, which
 * decides whether another frame is wanted. A quit message ends this thread's looper.
 */
package com.garbevan.box.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.garbevan.box.R;

import java.util.Map;

/**
 * Runs on the DecodeThread: decodes one NV21 preview frame per R.id.decode message and reports
 * R.id.decode_succeeded (with the Result) or R.id.decode_failed to the CaptureActivityHandler.
 */
final class DecodeHandler extends Handler {

	private final CaptureActivityHandler mActivityHandler;
	private final MultiFormatReader mMultiFormatReader = new MultiFormatReader();

	DecodeHandler(CaptureActivityHandler activityHandler, Map<DecodeHintType, Object> hints) {
		// Looper.myLooper() binds the handler to the thread that constructs it, so it has to be
		// created inside DecodeThread.run after Looper.prepare.
		super(Looper.myLooper());
		mActivityHandler = activityHandler;
		mMultiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes the whole frame. The luminance plane of NV21 is its first width * height bytes.
	 */
	private void decode(byte[] data, int width, int height) {
		// The crop is the whole frame (0, 0, width, height), and false means no horizontal flip.
		// For example, a 640×480 frame reads luminance bytes 0 through 307199.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
				false);
		Result result = null;
		try {
			result = mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			// No code in this frame; the next frame is asked for.
		} finally {
			// reset runs whether or not decoding threw, clearing the reader's per-decode state
			// before the next frame.
			mMultiFormatReader.reset();
		}
		if (result != null) {
			Message.obtain(mActivityHandler, R.id.decode_succeeded, result).sendToTarget();
		} else {
			Message.obtain(mActivityHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
