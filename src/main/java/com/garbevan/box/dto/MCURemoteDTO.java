/*
 * Carries the box firmware version the server reports; versionCode is text and must be parsed
 * before any numeric comparison.
 */
package com.garbevan.box.dto;

import java.io.Serializable;

/**
 * Box firmware (MCU) update info from task/getMCURemote. versionCode holds an integer as text.
 */
public class MCURemoteDTO implements Serializable {

	private static final long serialVersionUID = 5046513257371330002L;

	private String versionCode;
	private String versionName;

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
}
