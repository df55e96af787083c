/*
 * Response subtype carrying one Operatenotes payload. It stays null until setResponse is called
 * and is stored by reference.
 */
package com.garbevan.box.dto.response;

import com.garbevan.box.entity.Operatenotes;

public class OperatenotesResponse extends Response {
	

	private static final long serialVersionUID = 5146513257371330002L;
	private Operatenotes response;
	public Operatenotes getResponse() {
		return response;
	}
	public void setResponse(Operatenotes response) {
		this.response = response;
	}
}
