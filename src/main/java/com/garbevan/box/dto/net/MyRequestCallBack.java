/*
 * Bridges xUtils HTTP callbacks to the app's Callback. Start and transport failures pass straight
 * through, and a successful reply is parsed with Gson into the given class before onSuccess.
 */
package com.garbevan.box.dto.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Turns the JSON body of a reply into an instance of the response class and hands it to the
 * Callback. A failed request, an empty body or a body that does not parse reach onFailure.
 */
public class MyRequestCallBack<T> extends RequestCallBack<T> {

	private Callback mCallback;
	private Class<T> mClazz;

	/**
	 * context is accepted but not kept.
	 */
	public MyRequestCallBack(Context context, Callback callback, Class<T> clazz) {
		mCallback = callback;
		mClazz = clazz;
	}

	@Override
	public void onStart() {
		mCallback.onStart();
	}

	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {
		// HttpUtils puts the body text into result, whatever T is.
		String body = (String) (Object) responseInfo.result;
		T response;
		try {
			// Gson returns null instead of throwing for an empty body, which the null check below
			// catches.
			response = new Gson().fromJson(body, mClazz);
		} catch (JsonParseException e) {
			// Malformed JSON reports the parser's message, not the body.
			mCallback.onFailure(e.getMessage());
			return;
		}
		if (response == null) {
			// Passes the raw body as the failure message; here it is empty or the JSON literal
			// null.
			mCallback.onFailure(body);
		} else {
			mCallback.onSuccess(response);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		mCallback.onFailure(msg);
	}
}
