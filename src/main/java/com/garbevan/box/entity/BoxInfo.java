/*
 * Holds one box's reported state, filled by Gson from JSON keys that match the field names. Only
 * name and owner have setters, so a local copy can follow edits without a new fetch.
 */
package com.garbevan.box.entity;

import java.io.Serializable;

/**
 * One box as getBoxInfo / getBoxInfoList send it. Times are "HH:mm:ss" or null, the counts,
 * battery, motor and version are integers as text. version holds the firmware series in the
 * high byte and the firmware code in the low byte.
 */
public class BoxInfo implements Serializable {

	private static final long serialVersionUID = 6046513257371330001L;

	private String IMEI_id;
	private String name;
	private Owner owner;
	/**
	 * Each of time1 to time4 can be null when no time is set.
	 */
	private String time1;
	private String time2;
	private String time3;
	private String time4;
	private String grid_num;
	private String grid_real_cur;
	private String battery;
	private String motor;
	/**
	 * Example: once parsed, 0x0203 gives series 2 from version >> 8 and code 3 from version &
	 * 0xFF.
	 */
	private String version;

	public String getIMEI_id() {
		return IMEI_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}

	public String getTime1() {
		return time1;
	}

	public String getTime2() {
		return time2;
	}

	public String getTime3() {
		return time3;
	}

	public String getTime4() {
		return time4;
	}

	public String getGrid_num() {
		return grid_num;
	}

	public String getGrid_real_cur() {
		return grid_real_cur;
	}

	public String getBattery() {
		return battery;
	}

	public String getMotor() {
		return motor;
	}

	public String getVersion() {
		return version;
	}
}
