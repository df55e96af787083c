/*
 * Response subtype whose payload is an MCURemoteDTO. The object is held exactly as set, with no
 * copying or checks.
 */
package com.garbevan.box.dto.response;

import com.garbevan.box.dto.MCURemoteDTO;

public class MCURemotionResponse extends Response {

	private static final long serialVersionUID = 4146513257371331005L;

	private MCURemoteDTO response;

	public MCURemoteDTO getResponse() {
		return response;
	}

	public void setResponse(MCURemoteDTO response) {
		this.response = response;
	}
}
