package com.elrelia.central.communication.exceptions;

/**
 * The server refused the request; the subclasses tell why.
 */
@SuppressWarnings("serial")
public class InvalidRequestException extends Exception {

	/**
	 * Without a message, getMessage returns null.
	 */
	public InvalidRequestException() {
	}

	public InvalidRequestException(String message) {
		super(message);
	}
}
