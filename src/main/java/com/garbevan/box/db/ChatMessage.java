/*
 * Holds one stored push message as an unchangeable value; MessageDB builds it from a row and reads
 * its fields back when inserting.
 */
package com.garbevan.box.db;

/**
 * One push message kept in MessageDB. id is the row id, userId the sender the message names,
 * dateStr the time it arrived, readed whether the user opened it.
 */
public class ChatMessage {

	/**
	 * Row id; MessageDB.add ignores it and lets the database assign a new one.
	 */
	private int id;
	private String userId;
	private String dateStr;
	private String message;
	private boolean readed;

	public ChatMessage(int id, String userId, String dateStr, String message, boolean readed) {
		super();
		this.id = id;
		this.userId = userId;
		this.dateStr = dateStr;
		this.message = message;
		this.readed = readed;
	}

	public int getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getDateStr() {
		return dateStr;
	}

	public String getMessage() {
		return message;
	}

	public boolean isReaded() {
		return readed;
	}
}
