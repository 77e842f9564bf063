/*
 * Checked exception with no state; CommunicationOperation.parseResponse declares it.
 */
package com.elrelia.central.communication.exceptions;

@SuppressWarnings("serial")
public class OperationCancelledException extends Exception {

}
