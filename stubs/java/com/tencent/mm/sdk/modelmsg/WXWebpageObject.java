// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject (the library is not served by any
// registry).
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page to share, by its URL.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
