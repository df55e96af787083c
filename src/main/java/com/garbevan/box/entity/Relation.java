/*
 * Serializable trio of relation, box name and nickname strings. With only the default constructor,
 * values arrive through the setters. The accessors use BoxName and NickName, while the fields are
 * lowercase.
 */
package com.garbevan.box.entity;

import java.io.Serializable;

public class Relation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String relation;
	private String boxname;
	private String nickname;

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getBoxName() {
		return boxname;
	}

	public void setBoxName(String boxname) {
		this.boxname = boxname;
	}

	public String getNickName() {
		return nickname;
	}

	public void setNickName(String nickname) {
		this.nickname = nickname;
	}

}
