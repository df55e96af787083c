/*
 * Server reply that Gson fills with the inherited status and a response string payload.
 */
package com.garbevan.box.dto.response;

public class RefreshVerifyCodeResponse extends Response {

	private static final long serialVersionUID = 1046513257371300017L;

	private String response;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
