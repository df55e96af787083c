/*
 * Response subtype whose payload is a list of UserBox. The list is stored by reference, and no
 * copy is made.
 */
package com.garbevan.box.dto.response;

import com.garbevan.box.entity.UserBox;

import java.util.ArrayList;

public class UserListResponse extends Response {

	private static final long serialVersionUID = 2746513257371330001L;
	
	private ArrayList<UserBox> response;

	public ArrayList<UserBox> getResponse() {
		return response;
	}

	public void setResponse(ArrayList<UserBox> response) {
		this.response = response;
	}

	
}
