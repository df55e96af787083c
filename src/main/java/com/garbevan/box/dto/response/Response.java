/*
 * Holds the status that every reply carries; subclasses add a response field, so Gson fills both
 * from one JSON object.
 */
package com.garbevan.box.dto.response;

import java.io.Serializable;

/**
 * Base of every server reply: the JSON body {"status": int, "response": ...}. Each subclass
 * declares its own response field with the payload type.
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 1046513257371330001L;

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
