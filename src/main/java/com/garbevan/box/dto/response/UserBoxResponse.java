/*
 * Response subtype carrying one UserBox payload. getResponse returns null until setResponse has
 * been called.
 */
package com.garbevan.box.dto.response;

import com.garbevan.box.entity.UserBox;

public class UserBoxResponse extends Response {

	private static final long serialVersionUID = 4040013257371337989L;

	private UserBox response;

	public UserBox getResponse() {
		return response;
	}

	public void setResponse(UserBox response) {
		this.response = response;
	}
}
