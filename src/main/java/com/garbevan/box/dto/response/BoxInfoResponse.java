/*
 * Response subtype carrying a single BoxInfo payload. It is stored by reference, without copying
 * or validation.
 */
package com.garbevan.box.dto.response;

import com.garbevan.box.entity.BoxInfo;

public class BoxInfoResponse extends Response {

	private static final long serialVersionUID = 5146513257371330000L;
	
	private BoxInfo response;

	public BoxInfo getResponse() {
		return response;
	}

	public void setResponse(BoxInfo response) {
		this.response = response;
	}
	
	
}
