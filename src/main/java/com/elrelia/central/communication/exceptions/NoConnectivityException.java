/*
 * Checked exception with no fields, constructors or message of its own.
 */
package com.elrelia.central.communication.exceptions;

@SuppressWarnings("serial")
public class NoConnectivityException extends Exception {

}
