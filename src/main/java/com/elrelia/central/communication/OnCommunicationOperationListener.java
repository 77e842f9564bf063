/*
 * Callbacks for an operation's start, success with parsed data, or typed failure, each keyed by
 * the operation id.
 */
package com.elrelia.central.communication;

import java.util.Map;

public interface OnCommunicationOperationListener {
	void onFailure(int operationId, CommunicationManager.ErrorType errorType, String message);

	void onSuccess(int operationId, Map<String, Object> data);

	void onStart(int operationId);
}
