package com.elrelia.central.communication.exceptions;

/**
 * The server's response is empty or does not hold the expected data.
 */
@SuppressWarnings("serial")
public class InvalidResponseDataException extends Exception {

	/**
	 * Without a message, the failure is reported with null text.
	 */
	public InvalidResponseDataException() {
	}

	public InvalidResponseDataException(String message) {
		super(message);
	}
}
