// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the library is not served by any
// registry). There is no WeChat app behind it: a request is logged and kept as the last one sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	private static final String TAG = "WXAPIFactory";

	private static SendMessageToWX.Req sLastSentReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAPI();
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI();
	}

	/**
	 * The last request passed to sendReq by any IWXAPI, or null.
	 */
	public static SendMessageToWX.Req getLastSentReq() {
		return sLastSentReq;
	}

	private static class WXAPI implements IWXAPI {

		@Override
		public void registerApp(String appId) {
			Log.d(TAG, "registerApp " + appId);
		}

		@Override
		public void sendReq(SendMessageToWX.Req req) {
			// No argument checks are made here; the SDK's sendReq returns false for a request that
			// fails its checks.
			sLastSentReq = req;
			Log.d(TAG, "sendReq scene " + req.scene + ": " + req.message.title + " / " + req.message.description);
		}
	}
}
