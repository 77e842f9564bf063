/*
 * Checked exception with no state of its own, a subtype of InvalidRequestException.
 */
package com.elrelia.central.communication.exceptions;

@SuppressWarnings("serial")
public class InvalidRequestTokenException extends InvalidRequestException {

}
