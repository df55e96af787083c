/*
 * Record that Gson fills from one event entry; every field arrives as text, and the numeric ones
 * need parsing before use.
 */
package com.garbevan.box.entity;

import java.io.Serializable;

/**
 * One event the box reported. id, operate and period are integers as text, date is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class Operatenotes implements Serializable {

	private static final long serialVersionUID = 6046513257371330005L;

	private String id;
	private String operate;
	private String period;
	private String date;

	public String getId() {
		return id;
	}

	public String getOperate() {
		return operate;
	}

	public String getPeriod() {
		return period;
	}

	public String getDate() {
		return date;
	}
}
