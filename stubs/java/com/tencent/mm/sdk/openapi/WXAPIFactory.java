// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the library is not served by any
// registry). There is no WeChat app behind it: a request is logged and kept as the last one sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

	private static final String TAG = "WXAPIFactory";

	private static BaseReq sLastSentReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAPI(appId);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(appId);
	}

	/**
	 * The last request passed to sendReq by any IWXAPI, or null.
	 */
	public static BaseReq getLastSentReq() {
		return sLastSentReq;
	}

	private static class WXAPI implements IWXAPI {

		private String mAppId;

		WXAPI(String appId) {
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			Log.d(TAG, "registerApp " + appId);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			sLastSentReq = req;
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req sendReq = (SendMessageToWX.Req) req;
				String url = sendReq.message.mediaObject instanceof WXWebpageObject
						? ((WXWebpageObject) sendReq.message.mediaObject).webpageUrl : null;
				Log.d(TAG, "sendReq app " + mAppId + " scene " + sendReq.scene + ": " + sendReq.message.title
						+ " / " + sendReq.message.description + " / " + url);
			} else {
				Log.d(TAG, "sendReq app " + mAppId + " " + req.transaction);
			}
			return true;
		}
	}
}
