// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (the library is not served by any registry).
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Name/value parameters of a request, kept in insertion order.
 */
public class RequestParams {

	private final List<String[]> mParameters = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		mParameters.add(new String[] { name, value });
	}

	/**
	 * The parameters form-encoded in UTF-8 ("a=1&b=2"). A null value gives the bare name with no '='.
	 */
	public String toFormString() {
		StringBuilder builder = new StringBuilder();
		try {
			for (String[] parameter : mParameters) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(parameter[0], "UTF-8"));
				if (parameter[1] != null) {
					builder.append('=').append(URLEncoder.encode(parameter[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return builder.toString();
	}
}
