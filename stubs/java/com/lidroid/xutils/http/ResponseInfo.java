// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (the library is not served by any registry).
package com.lidroid.xutils.http;

/**
 * The outcome of a successful request. HttpUtils puts the response body, a String, into result.
 */
public class ResponseInfo<T> {

	/**
	 * Only the body is kept here; xUtils' ResponseInfo also holds the status code.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
