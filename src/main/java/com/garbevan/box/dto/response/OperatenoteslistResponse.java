/*
 * Response subtype whose payload is a list of Operatenotes. The list passed in is kept by
 * reference, so later changes to it are seen here.
 */
package com.garbevan.box.dto.response;

import com.garbevan.box.entity.Operatenotes;

import java.util.ArrayList;

public class OperatenoteslistResponse extends Response {
	private static final long serialVersionUID = 5146513257371330003L;
	private ArrayList<Operatenotes> response;
	public ArrayList<Operatenotes> getResponse() {
		return response;
	}
	public void setResponse(ArrayList<Operatenotes> response) {
		this.response = response;
	}
}
