/*
 * Response subtype carrying a single string payload, stored in a field and accessors named
 * resopnse as spelled.
 */
package com.garbevan.box.dto.response;

public class SameResponse extends Response {

	private static final long serialVersionUID = -1691789206268442473L;

	private  String resopnse;

	public String getResopnse() {
		return resopnse;
	}

	public void setResopnse(String resopnse) {
		this.resopnse = resopnse;
	}
}
