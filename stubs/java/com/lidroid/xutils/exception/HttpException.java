// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (the library is not served by any registry).
package com.lidroid.xutils.exception;

/**
 * A failed request: an HTTP status of 300 or more, or an I/O error.
 */
public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}
}
