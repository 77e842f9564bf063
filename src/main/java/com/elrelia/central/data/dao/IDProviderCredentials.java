package com.elrelia.central.data.dao;

/**
 * The identity provider's customer name and SAML response to log in with.
 */
public class IDProviderCredentials {

	private final String name;
	private final String token;

	/**
	 * Both values are kept as given; neither is checked for null.
	 */
	public IDProviderCredentials(String name, String token) {
		this.name = name;
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public String getToken() {
		return token;
	}
}
