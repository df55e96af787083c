/*
 * Person record inside BoxInfo; name, sex and portrait have setters so a local copy can follow the
 * owner's edits, while mobile stays read-only.
 */
package com.garbevan.box.entity;

import java.io.Serializable;

/**
 * The person a box belongs to. sex holds the shown text (user_sex_male / user_sex_female),
 * portrait the server path of the picture or null.
 */
public class Owner implements Serializable {

	private static final long serialVersionUID = 6046513257371330002L;

	private String name;
	private String mobile;
	private String sex;
	/**
	 * Check for null before building a picture request from this path.
	 */
	private String portrait;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
}
