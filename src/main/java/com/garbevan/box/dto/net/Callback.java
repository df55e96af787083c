/*
 * Receives the start, success and failure events of a server request.
 */
package com.garbevan.box.dto.net;

public interface Callback {
	/**
	 * 请求开始前
	 */
	void onStart();

	/**
	 * 请求成功
	 */
	void onSuccess(Object o);

	/**
	 * 请求失败
	 */
	void onFailure(Object o);
}
