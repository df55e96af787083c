// Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack (the library is not served by any
// registry).
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Receives the steps of a request on the main thread: onStart before it is sent, then onSuccess or onFailure.
 */
public abstract class RequestCallBack<T> {

	/**
	 * xUtils also has onLoading and onCancelled, which this stub lacks.
	 */
	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
