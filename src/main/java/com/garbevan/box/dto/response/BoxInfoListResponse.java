/*
 * Response subtype whose payload is a list of BoxInfo. getResponse returns null until setResponse
 * has been called.
 */
package com.garbevan.box.dto.response;

import com.garbevan.box.entity.BoxInfo;

import java.util.ArrayList;

public class BoxInfoListResponse extends Response {

	private static final long serialVersionUID = 5146513257371330001L;
	
	private ArrayList<BoxInfo> response;

	public ArrayList<BoxInfo> getResponse() {
		return response;
	}

	public void setResponse(ArrayList<BoxInfo> response) {
		this.response = response;
	}

	
}
