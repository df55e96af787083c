/*
 * Plain holder that Gson fills; the field names IMEI and mobile must match the JSON keys exactly.
 */
package com.garbevan.box.entity;

import java.io.Serializable;

/**
 * Reply of getVerifyBox: the box id and the phone number of its admin.
 */
public class Box implements Serializable {

	private static final long serialVersionUID = 6046513257371330004L;

	private String IMEI;
	private String mobile;

	public String getIMEI() {
		return IMEI;
	}

	public String getMobile() {
		return mobile;
	}
}
