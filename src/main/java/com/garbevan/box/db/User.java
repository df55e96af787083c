/*
 * Unchangeable value for one signed-in account, filled by UserDB.selectInfo and written by
 * UserDB.addUser.
 */
package com.garbevan.box.db;

/**
 * A signed-in account as UserDB keeps it. userId is the login phone number; it is also the
 * account under which MessageDB files the messages.
 */
public class User {

	private String userId;
	private String channelId;
	private String nickName;
	private int headIcon;
	/**
	 * Stored in the userGroup column, since GROUP is a reserved word in SQL.
	 */
	private int group;

	public User(String userId, String channelId, String nickName, int headIcon, int group) {
		super();
		this.userId = userId;
		this.channelId = channelId;
		this.nickName = nickName;
		this.headIcon = headIcon;
		this.group = group;
	}

	public String getUserId() {
		return userId;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getNickName() {
		return nickName;
	}

	public int getHeadIcon() {
		return headIcon;
	}

	public int getGroup() {
		return group;
	}
}
