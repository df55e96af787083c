/*
 * Changeable view of a stored message for the list; only read has a setter, so the list can mark
 * an item as opened.
 */
package com.garbevan.box.entity;

/**
 * One stored push message as the message list shows it. read is "true" or "false".
 */
public class MessageInfo {

	private String id;
	private String userId;
	private String datetime;
	private String content;
	/**
	 * Text, not boolean: setRead takes "true" or "false", and readers compare the strings.
	 */
	private String read;

	public MessageInfo(String id, String userId, String datetime, String content, String read) {
		super();
		this.id = id;
		this.userId = userId;
		this.datetime = datetime;
		this.content = content;
		this.read = read;
	}

	public String getId() {
		return id;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getContent() {
		return content;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}
}
