/*
 * Immutable serializable record for one driver, holding an id, first and last name, a safety score
 * and an elite flag, all set once in the constructor.
 */
package com.elrelia.central.data.dao;

import com.elrelia.central.data.dao.driver.SafetyScore;

import java.io.Serializable;

public class ManagedDriver implements Serializable {

	// -------------------------------------------------------------------------------------
	// Member Variables
	// -------------------------------------------------------------------------------------
	private final long id;
	private final String firstName;
	private final String lastName;
	/**
	 * The score object is kept by reference and appears in toString through its own toString.
	 */
	private final SafetyScore safetyScore;
	private final boolean fleetElite;

	// -------------------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------------------
	public ManagedDriver(long pId, String pFirstName, String pLastName, SafetyScore pSafetyScore, boolean pFleetElite) {
		id = pId;
		firstName = pFirstName;
		lastName = pLastName;
		safetyScore = pSafetyScore;
		fleetElite = pFleetElite;
	}

	// -------------------------------------------------------------------------------------
	// Getters
	// -------------------------------------------------------------------------------------
	public long getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public SafetyScore getSafetyScore() {
		return safetyScore;
	}

	public boolean getFleetElite() {
		return fleetElite;
	}
	
	// -------------------------------------------------------------------------------------
	// Override
	// -------------------------------------------------------------------------------------
	@Override
	public String toString() {
		// Builds a space-separated line of id, first name, last name and score, so id 42 gives "42
		// " followed by the names and the score's own text; a null name or score prints as the
		// word null through string concatenation.
		return Long.toString(getId()) + " " + firstName + " " + lastName + " " + safetyScore;
	}
}
