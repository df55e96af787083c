// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX (the library is not served by any
// registry).
package com.tencent.mm.sdk.modelmsg;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	/**
	 * Shares a message to a chat (WXSceneSession).
	 */
	public static class Req {

		public static final int WXSceneSession = 0;

		/** Identifies the request in WeChat's reply. */
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
