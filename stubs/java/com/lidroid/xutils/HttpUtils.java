// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (the library is not served by any registry).
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Sends HTTP requests with HttpURLConnection on a small pool of background threads. POST sends the parameters
 * as a form-encoded UTF-8 body, GET as the query string. The callback is called on the main thread: onStart
 * first, then onSuccess with the body (a String) as the result when the status is below 300, else onFailure.
 */
public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				request(method, url, params, callBack);
			}
		});
		// This handler cannot cancel the request, unlike xUtils' HttpHandler.
		return new HttpHandler<T>();
	}

	@SuppressWarnings("unchecked")
	private <T> void request(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		String form = params == null ? "" : params.toFormString();
		HttpURLConnection connection = null;
		try {
			if (method == HttpRequest.HttpMethod.GET && form.length() > 0) {
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST && params != null) {
				byte[] body = form.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			final int status = connection.getResponseCode();
			if (status < 300) {
				final String result = new String(readBytes(connection.getInputStream()), "UTF-8");
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<T>((T) result));
					}
				});
			} else {
				final String message = connection.getResponseMessage();
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The status is only in the message text here; xUtils' HttpException also
						// carries it as its exception code.
						callBack.onFailure(new HttpException(status + " " + message), message);
					}
				});
			}
		} catch (final IOException e) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(new HttpException(e), e.getMessage());
				}
			});
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}
}
