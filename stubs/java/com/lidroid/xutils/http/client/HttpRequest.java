// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (the library is not served by any registry);
// only its nested HttpMethod enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		POST, GET
	}
}
