/*
 * Server reply whose response object Gson reads into a RemoteDTO with the app update info, beside
 * Response's status.
 */
package com.garbevan.box.dto.response;

import com.garbevan.box.dto.RemoteDTO;

public class RemotionResponse extends Response {

	private static final long serialVersionUID = 1046513257371300026L;

	private RemoteDTO response;

	public RemoteDTO getResponse() {
		return response;
	}

	public void setResponse(RemoteDTO response) {
		this.response = response;
	}
}
