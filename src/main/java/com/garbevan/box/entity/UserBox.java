/*
 * Read-only record that Gson fills for one member of a box.
 */
package com.garbevan.box.entity;

import java.io.Serializable;

/**
 * One member bound to a box. user is the member's phone number, relation a JSON object text
 * mapping phone numbers to that member's nicknames (or null), admin "1" or "0".
 */
public class UserBox implements Serializable {

	private static final long serialVersionUID = 6046513257371330003L;

	private String user;
	private String name;
	/**
	 * Check for null, then parse as a JSON object keyed by phone number before reading a nickname.
	 */
	private String relation;
	private String portrait;
	/**
	 * Text, not boolean: compare with "1".
	 */
	private String admin;

	public String getUser() {
		return user;
	}

	public String getName() {
		return name;
	}

	public String getRelation() {
		return relation;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getAdmin() {
		return admin;
	}
}
