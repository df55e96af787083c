package com.garbevan.box.listener;

/**
 * Callbacks about a box, named by its IMEI: a message for it, a motor state code and a refresh.
 */
public interface UpdateListener {
	public void message(String imei);

	public void motor(int code, String imei);

	public void reLogin();

	public void reLoad();// 重新加载

	public void reFresh(String imei);
}
