/*
 * Serializable holder for a box's dosage settings: four time slots, a grid number, a mode, a
 * dosage time and an update value. All are kept as strings, with no parsing or validation.
 */
package com.garbevan.box.entity;

import java.io.Serializable;

public class Dosage implements Serializable {
	/**
	 * This fixed value keeps serialized instances readable while fields change in compatible ways.
	 */
	private static final long serialVersionUID = 1L;
	private String time1;
	private String time2;
	private String time3;
	private String time4;
	private String grid_num;
	private String mode;
	/**
	 * The accessors for this field are getDosageTime and setDosageTime. The bean property name is
	 * therefore dosageTime, while the field is dosagetime.
	 */
	private String dosagetime;
	private String updated;

	/**
	 * Leaves every field null, to be filled in through the setters.
	 */
	public Dosage() {
	}

	/**
	 * Arguments map one to one onto the fields in declaration order. Null arguments are stored as
	 * given.
	 */
	public Dosage(String time1, String time2, String time3, String time4, String grid_num, String mode,
			String dosagetime, String updated) {
		super();
		this.time1 = time1;
		this.time2 = time2;
		this.time3 = time3;
		this.time4 = time4;
		this.grid_num = grid_num;
		this.mode = mode;
		this.dosagetime = dosagetime;
		this.updated = updated;
	}
	public String getTime1() {
		return time1;
	}

	public void setTime1(String time1) {
		this.time1 = time1;
	}

	public String getTime2() {
		return time2;
	}

	public void setTime2(String time2) {
		this.time2 = time2;
	}

	public String getTime3() {
		return time3;
	}

	public void setTime3(String time3) {
		this.time3 = time3;
	}

	public String getTime4() {
		return time4;
	}

	public void setTime4(String time4) {
		this.time4 = time4;
	}

	public String getGrid_num() {
		return grid_num;
	}

	public void setGrid_num(String grid_num) {
		this.grid_num = grid_num;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getDosageTime() {
		return dosagetime;
	}

	public void setDosageTime(String dosagetime) {
		this.dosagetime = dosagetime;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}
}
