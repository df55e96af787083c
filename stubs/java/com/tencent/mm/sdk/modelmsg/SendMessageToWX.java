// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX (the library is not served by any
// registry).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	/**
	 * Shares a message to a chat (WXSceneSession).
	 */
	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene;
	}
}
