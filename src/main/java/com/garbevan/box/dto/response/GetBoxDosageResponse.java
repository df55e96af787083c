/*
 * Response subtype carrying a Dosage payload. getResponse returns null until setResponse has been
 * called.
 */
package com.garbevan.box.dto.response;

import com.garbevan.box.entity.Dosage;

public class GetBoxDosageResponse extends Response {

	private static final long serialVersionUID = 4141513251311337989L;

	private  Dosage response;

	public Dosage getResponse() {
		return response;
	}

	public void setResponse(Dosage response) {
		this.response = response;
	}
}
