/*
 * Holds a signed-in user's token string, name, driver and manager roles, and settings for
 * measurement unit, language and privacy mode; every field is final and set only by the
 * constructor.
 */
package com.elrelia.central.data.dao;

import java.io.Serializable;

public class Token implements Serializable {

	/**
	 * Standard language-tag form: language, hyphen, region.
	 */
	public final static String DEFAULT_LANGUAGE = "en-US";

	// Login
	private final String token;
	private final String firstName;
	private final String lastName;

	private final boolean isDriver;
	private final boolean isManager;

	// Settings
	private final MeasurementUnit measurementUnit;
	private final String language;
	private final boolean isPrivacyMode;

	/**
	 * Arguments are stored as given with no null checks; a null measurementUnit or language is not
	 * replaced here by getDefaultMeasurementUnit() or DEFAULT_LANGUAGE.
	 */
	public Token(String token, String firstName, String lastName, boolean isDriver, boolean isManager, MeasurementUnit measurementUnit, String language, boolean isPrivacyMode) {
		this.token = token;
		this.firstName = firstName;
		this.lastName = lastName;

		this.isDriver = isDriver;
		this.isManager = isManager;

		// Settings
		this.measurementUnit = measurementUnit;
		this.language = language;
		this.isPrivacyMode = isPrivacyMode;
	}

	public String getStringToken() {
		return token;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public boolean isDriver() {
		return isDriver;
	}

	public boolean isManager() {
		return isManager;
	}

	public MeasurementUnit getMeasurementUnit() {
		return measurementUnit;
	}

	public String getLanguage() {
		return language;
	}

	public boolean isPrivacyMode() {
		return isPrivacyMode;
	}

}
