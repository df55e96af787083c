/*
 * Carries the newest app release the server offers: its version, a description to show and where
 * to download it.
 */
package com.garbevan.box.dto;

import java.io.Serializable;

/**
 * App update info from task/getRemote. versionCode is compared with the installed versionCode.
 */
public class RemoteDTO implements Serializable {

	private static final long serialVersionUID = 5046513257371330001L;

	/**
	 * An int, so it compares directly with the installed versionCode.
	 */
	private int versionCode;
	private String versionName;
	private String description;
	private String download;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDescription() {
		return description;
	}

	public String getDownload() {
		return download;
	}
}
