// Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler (the library is not served by any registry).
package com.lidroid.xutils.http;

/**
 * What HttpUtils.send returns for a request. The app only passes it on, so it has no members.
 */
public class HttpHandler<T> {
}
