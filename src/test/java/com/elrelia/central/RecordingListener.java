package com.elrelia.central;

import com.elrelia.central.communication.CommunicationManager.ErrorType;
import com.elrelia.central.communication.OnCommunicationOperationListener;
import com.elrelia.central.ui.Screens;

import java.util.Map;

/**
 * Records a DataManager operation's callbacks; await() runs the main looper until the result arrives.
 */
public class RecordingListener implements OnCommunicationOperationListener {

	public int starts;
	/**
	 * Success and failure both count here, so await returns on either one.
	 */
	public int results;
	public Map<String, Object> data;
	public ErrorType errorType;
	public String message;

	@Override
	public void onStart(int operationId) {
		// onStart is called again for each retry, so starts can exceed 1.
		starts++;
	}

	@Override
	public void onSuccess(int operationId, Map<String, Object> data) {
		results++;
		this.data = data;
	}

	@Override
	public void onFailure(int operationId, ErrorType errorType, String message) {
		results++;
		this.errorType = errorType;
		this.message = message;
	}

	public RecordingListener await() {
		Screens.until("a result", () -> results > 0);
		return this;
	}

	/**
	 * The result under key, which must be there.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		// The assertion shows the error, so a failed request is reported as itself, not as a
		// missing key.
		if (data == null || !data.containsKey(key)) {
			throw new AssertionError("No " + key + " in " + data + " (" + errorType + " " + message + ")");
		}
		// The cast is unchecked. A wrong T fails only where the caller assigns the result.
		return (T) data.get(key);
	}
}
