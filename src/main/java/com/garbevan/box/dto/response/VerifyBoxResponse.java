/*
 * Response subtype carrying a Box payload. The value stays null until setResponse has been called.
 */
package com.garbevan.box.dto.response;

import com.garbevan.box.entity.Box;

public class VerifyBoxResponse extends Response {

	private static final long serialVersionUID = 3347513057371337989L;

	private Box response;

	public Box getResponse() {
		return response;
	}

	public void setResponse(Box response) {
		this.response = response;
	}
	

	
}
