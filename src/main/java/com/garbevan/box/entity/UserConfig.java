/*
 * Serializable login result holding a token and a box count, both strings. The count is not parsed
 * here, so any caller that converts it must handle null or non-numeric text.
 */
package com.garbevan.box.entity;

import java.io.Serializable;

public class UserConfig implements Serializable {
	private static final long serialVersionUID = 7847503753938973894L;
	private String token;
	private String boxcount;

	public UserConfig(String token, String boxcount) {
		super();
		this.token = token;
		this.boxcount = boxcount;
	}

	public UserConfig() {
		super();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getBoxcount() {
		return boxcount;
	}

	public void setBoxcount(String boxcount) {
		this.boxcount = boxcount;
	}
}
