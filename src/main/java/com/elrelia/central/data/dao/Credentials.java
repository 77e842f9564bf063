package com.elrelia.central.data.dao;

/**
 * The user name and password the user logged in with.
 */
public class Credentials {

	private final String userName;
	private final String password;

	/**
	 * Both values are kept as given; neither is checked for null.
	 */
	public Credentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
