package com.garbevan.box.listener;

/**
 * Callbacks carrying text messages, a motor level with user name, and a refreshed token.
 */
public interface UpdateListener {
	public void message(String message);

	public void motor(int level, String user_name);

	public void reLogin();

	public void reLoad();// 重新加载

	public void reFresh(String token);
}
