/*
 * Reply type whose JSON response value Gson stores as text, beside the inherited status.
 */
package com.garbevan.box.dto.response;

public class ModifyRelationResponse extends Response {

	private static final long serialVersionUID = 1046513257371300014L;

	private String response;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
