/*
 * Public-field pair of a user name and an account number, set by the only constructor.
 */
package com.garbevan.box.entity;

public class UserInfo {

	public String userName;
	public String userAccountNumber;
	
	public UserInfo(String userName,String userAccountNumber)
	{
		this.userName = userName;
		this.userAccountNumber = userAccountNumber;
	}
}
