// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the library is not served by any registry).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * The app's link to WeChat, made by WXAPIFactory.
 */
public interface IWXAPI {

	/**
	 * Returns nothing here; the SDK's registerApp and sendReq return whether they succeeded.
	 */
	void registerApp(String appId);

	void sendReq(SendMessageToWX.Req req);
}
