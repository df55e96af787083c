/*
 * Reply whose payload arrives in the response string, next to the status from Response.
 */
package com.garbevan.box.dto.response;

public class ModifyUserResponse extends Response {

	private static final long serialVersionUID = 1046513257371300016L;

	private String response;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
