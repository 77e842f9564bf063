package com.elrelia.central.communication.exceptions;

/**
 * The server refused the request's parameters; the message is the server's text, shown to the user.
 */
@SuppressWarnings("serial")
public class InvalidRequestParametersException extends InvalidRequestException {

	/**
	 * Without a message the failure is reported with null text.
	 */
	public InvalidRequestParametersException() {
	}

	/**
	 * Only the message is passed on as the failure text.
	 */
	public InvalidRequestParametersException(int code, String message) {
		super(message);
	}
}
