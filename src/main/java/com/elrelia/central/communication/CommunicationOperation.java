/*
 * Abstract contract for one request/response exchange. A subclass supplies the service URL, the
 * request body and an integer operation id. It also turns the raw response string into a key-value
 * map, reporting bad data, bad parameters, a rejected token or cancellation as checked exceptions.
 */
package com.elrelia.central.communication;

import com.elrelia.central.communication.exceptions.InvalidRequestParametersException;
import com.elrelia.central.communication.exceptions.InvalidRequestTokenException;
import com.elrelia.central.communication.exceptions.InvalidResponseDataException;
import com.elrelia.central.communication.exceptions.OperationCancelledException;

import java.util.Map;

@SuppressWarnings("hiding")
public abstract class CommunicationOperation {
	public abstract String getServiceUrl();
	
	public abstract String getRequestBody();
	
	public abstract Map<String, Object> parseResponse(String response) throws InvalidResponseDataException, InvalidRequestParametersException, InvalidRequestTokenException, OperationCancelledException;

	public abstract int getOperationId();
}
