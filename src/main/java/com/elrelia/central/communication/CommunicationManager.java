package com.elrelia.central.communication;

import android.os.Handler;
import android.os.Looper;

import com.elrelia.central.communication.exceptions.InvalidRequestParametersException;
import com.elrelia.central.communication.exceptions.InvalidRequestTokenException;
import com.elrelia.central.communication.exceptions.InvalidResponseDataException;
import com.elrelia.central.communication.exceptions.NoConnectivityException;
import com.elrelia.central.communication.exceptions.OperationCancelledException;
import com.elrelia.central.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs one CommunicationOperation at a time: POSTs its form body to its service URL and parses the
 * response on a worker thread. onStart is called on the caller's thread, onSuccess and onFailure
 * are posted to the main thread. A cancelled operation calls back no more.
 */
public class CommunicationManager {

	/**
	 * Log tag for failures of this manager.
	 */
	private static final String TAG = "CommunicationManager";

	/**
	 * Applies to the connect and to each read separately, so a slow response can take longer than
	 * 30 s in all.
	 */
	private static final int TIMEOUT_MILLISECONDS = 30000;

	/**
	 * InvalidRequestToken, InvalidRequestParameters and NoConnectivity exceptions map to their own
	 * types; any other failure is INTERNAL_SERVER_APPLICATION_ERROR.
	 */
	public enum ErrorType {NO_CONNECTIVITY, INTERNAL_SERVER_APPLICATION_ERROR, INVALID_REQUEST_PARAMETERS, EXPIRED_REQUEST_TOKEN}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The worker of the running operation, null when none runs.
	 */
	private volatile Thread mWorker;
	/**
	 * Published by post() so that cancelAnyRunningOperation can disconnect a connect or read that
	 * is blocked.
	 */
	private volatile HttpURLConnection mConnection;

	/**
	 * False again once the last callback is about to run, since deliver clears mWorker first.
	 */
	public boolean isRunning() {
		return mWorker != null;
	}

	/**
	 * Stops the running operation; none of its callbacks follows.
	 */
	public void cancelAnyRunningOperation() {
		Thread worker = mWorker;
		// Cleared before the interrupt, so no callback posted by the old worker passes the check
		// in deliver.
		mWorker = null;
		if (worker != null) {
			// Interrupting does not unblock socket I/O; the disconnect below ends a blocked
			// connect or read.
			worker.interrupt();
			HttpURLConnection connection = mConnection;
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public void doPostAsync(final CommunicationOperation operation, final OnCommunicationOperationListener listener) {
		final int operationId = operation.getOperationId();
		// Runs on the caller's thread before the worker exists, so isRunning still reflects the
		// previous operation here.
		listener.onStart(operationId);

		final Thread worker = new Thread(new Runnable() {

			@Override
			public void run() {
				ErrorType errorType;
				String errorMessage = null;
				try {
					// post() throws NoConnectivityException or InvalidResponseDataException; the
					// other exceptions come from parseResponse.
					final Map<String, Object> data = operation.parseResponse(post(operation));
					deliver(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(operationId, data);
						}
					});
					return;
				} catch (OperationCancelledException e) {
					// A cancelled operation ends quietly: no log and no callback.
					return;
				} catch (InvalidRequestTokenException e) {
					errorType = ErrorType.EXPIRED_REQUEST_TOKEN;
				} catch (InvalidRequestParametersException e) {
					errorType = ErrorType.INVALID_REQUEST_PARAMETERS;
					errorMessage = e.getMessage();
				} catch (NoConnectivityException e) {
					errorType = ErrorType.NO_CONNECTIVITY;
				} catch (InvalidResponseDataException | RuntimeException e) {
					// Parsers raise NullPointerException and ClassCastException on missing or mistyped keys.
					errorType = ErrorType.INTERNAL_SERVER_APPLICATION_ERROR;
					errorMessage = e.getMessage();
				}
				// errorMessage is null for expired tokens and lost connectivity.
				Logger.e(TAG, operation.getServiceUrl() + " failed: " + errorType + " " + errorMessage);
				final ErrorType failure = errorType;
				final String message = errorMessage;
				deliver(new Runnable() {

					@Override
					public void run() {
						listener.onFailure(operationId, failure, message);
					}
				});
			}

			/**
			 * Posts the callback to the main thread, where it runs unless the operation was cancelled.
			 */
			private void deliver(final Runnable callback) {
				final Thread worker = Thread.currentThread();
				mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						// Only the current worker's callback runs; cancelling or a newer
						// doPostAsync drops it.
						if (mWorker == worker) {
							// Cleared before the callback so the listener sees isRunning false and
							// may start the next operation.
							mWorker = null;
							callback.run();
						}
					}
				});
			}
		});
		// Set before start so the worker's first delivery already finds itself current.
		mWorker = worker;
		worker.start();
	}

	private String post(CommunicationOperation operation) throws NoConnectivityException, InvalidResponseDataException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(operation.getServiceUrl()).openConnection();
			// Published before connecting, so a cancel during the connect can already disconnect
			// it.
			mConnection = connection;
			connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
			connection.setReadTimeout(TIMEOUT_MILLISECONDS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream body = connection.getOutputStream();
			body.write(operation.getRequestBody().getBytes("UTF-8"));
			body.close();

			int status = connection.getResponseCode();
			// 200 and 204 pass; 304, 404 and 500 fail, and so does -1 (no valid HTTP answer),
			// since -1 / 100 is 0.
			if (status / 100 != 2) {
				throw new InvalidResponseDataException("HTTP status " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) != -1;) {
				response.write(buffer, 0, count);
			}
			in.close();
			return response.toString("UTF-8");
		} catch (IOException e) {
			// Timeouts, refused connections and a disconnect from cancelAnyRunningOperation all
			// become NO_CONNECTIVITY.
			throw new NoConnectivityException();
		} finally {
			// Cleared before disconnecting, so a later cancel does not touch a finished
			// connection.
			mConnection = null;
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
