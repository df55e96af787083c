/*
 * Response subtype whose payload is a UserConfig. The token and box count are read from that
 * payload.
 */
package com.garbevan.box.dto.response;

import com.garbevan.box.entity.UserConfig;

public class LoginResponse extends Response {

	private static final long serialVersionUID = 4041513257371337989L;

	private UserConfig response;

	public UserConfig getResponse() {
		return response;
	}

	public void setResponse(UserConfig response) {
		this.response = response;
	}
	
	
}
