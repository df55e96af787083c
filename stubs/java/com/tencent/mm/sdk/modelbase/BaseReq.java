// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (the library is not served by any registry).
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {

	/** Identifies the request in WeChat's reply. */
	public String transaction;
}
