package com.lanviza.sdk;

import android.util.Log;

import com.lanviza.SessionInfo;
import com.lanviza.http.HttpCallback;
import com.lanviza.util.AccountUtils;
import com.lanviza.net.ApiClient;
import com.lanviza.sdk.actions.Action;
import com.lanviza.sdk.actions.NoticeAction;
import com.lanviza.sdk.actions.RedirectAction;
import com.lanviza.sdk.actions.UpdateAction;

import org.json.JSONException;
import org.json.JSONObject;

class ServerResponseHandler extends HttpCallback {

	final LanviZa fairy;

	ServerResponseHandler(LanviZa fairy) {
		this.fairy = fairy;
	}

	// Creates a representation of the build expiration object
	// returned in the session request.
	private Action parseExpiration(JSONObject expiration) throws JSONException {

		Action ret = null;

		if (expiration.has("upgradeUrl")) {

			UpdateAction upgrade = new UpdateAction();

			upgrade.setUpgradeUrl(expiration.getString("upgradeUrl"));

			if (expiration.has("appName")) {
				upgrade.setAppName(expiration.getString("appName"));
			}

			if (expiration.has("newVersion")) {
				upgrade.setNewVersion(expiration.getString("newVersion"));
			}

			ret = upgrade;

		} else if (expiration.has("dialog")) {

			JSONObject dialog = expiration.getJSONObject("dialog");

			if (dialog.has("title") && dialog.has("button") && dialog.has("action")) {

				RedirectAction expired = new RedirectAction();

				expired.setTitle(dialog.getString("title"));
				expired.setButtonText(dialog.getString("button"));
				expired.setUrl(dialog.getString("action"));

				Log.d("TESTFAIRYSDK", "Displaying expiration message: " + expired.getTitle() + " with button " + expired.getButtonText());

				ret = expired;
			}
		}

		if (ret == null) {
			ret = new NoticeAction();
		}

		return ret;
	}


	@Override
	public void onSuccess(String response) {
		try {

			Log.v("TESTFAIRYSDK", "Received: " + response);

			// A missing status or other required field throws JSONException, which is caught below
			// and only logged.
			JSONObject session = new JSONObject(response);
			String status = session.getString("status");

			if (status != null && status.equals("ok")) {

				String sessionToken = session.getString("sessionToken");

				// handle options if exists
				if (session.has("options")) {
					String options = session.getString("options");
					LanviZa.getInstance().applyOptions(options);
					fairy.getSessionAsset().setOptions(options);
				}

				String endpoint = session.getString("endpointAddress");

				// add protocol prefix if needed, use https by default
				if (!(endpoint.startsWith("http://") || endpoint.startsWith("https://"))) {
					endpoint = "https://" + endpoint + "/services/";
				}

				// deliver messages to the given URL
				LanviZa.logVerbose(fairy, "Using " + endpoint + " as our endpoint for events");

				// if the server has returned tester credentials, store them
				if (fairy.testerId == 0 && session.has("credentials")) {
					// Credentials are taken only when no tester id is set yet. They are also taken
					// only for anonymous-allowed sessions or devices without an account.
					if (fairy.sessionAsset.hasFlag("anonymous") || ! AccountUtils.hasAccount(fairy.accountManager)) {
						JSONObject credentials = session.getJSONObject("credentials");
						fairy.testerId = credentials.getInt("testerId");
						fairy.serverUrl = credentials.getString("secret");
						fairy.getSessionAsset().setCredentials(fairy.testerId, fairy.serverUrl);
					}
				}

				// fairy.session must be set before reportSessionToken below, which reads it.
				SessionInfo sessionInfo = new SessionInfo(sessionToken, endpoint);

				// update current session
				fairy.session = sessionInfo;

				// hand the session to the event queue and start it
				fairy.eventQueue.setSession(fairy.session);
				fairy.eventQueue.refreshToken();

				// store endpoint in restClient
				fairy.restClient = new ApiClient(endpoint);
				fairy.eventQueue.setClient(fairy.restClient);

				// send all pending events
				fairy.eventQueue.forceFlush();

				// send correlation_id, if it was set before
				fairy.sendCorrelationId();

				// annotate the previous session token, if any
				String token = fairy.takePreviousSessionToken();

				if (token != null) {
					LanviZa.endSession(fairy, token);
				}

				LanviZa.savePreviousSessionToken(fairy, fairy.session.getSessionToken());

				// start audio recording
				if (fairy.options.isRecordAudioEnabled()) {
					fairy.startAudioRecording();
				}

			}

			// Status values other than "ok" and "fail" change nothing.
			if (status != null && status.equals("fail")) {

				// clear current session reference
				fairy.session = null;

				int code = session.getInt("code");
				// Code 101 parses the expiration. Code 100 keeps the current handler. Code 119
				// goes offline and skips the clearing below. Every other code, known or not, still
				// drops queued events and pauses the queue.
				switch (code) {
					case 100:
						// no handler for this code
						break;

					case 101:
						fairy.buildExpiredHandler = parseExpiration(session);
						break;

					case 119:
						useOfflineMode();
						return;

					default:
						fairy.buildExpiredHandler = new NoticeAction();
				}
				fairy.eventQueue.clearQueue();
				fairy.eventQueue.setDisabled(true);
			}

		} catch (Throwable t) {
			LanviZa.logError(fairy, "Throwable", t);
		}
	}

	@Override
	public void onFailure(Throwable e, String responseBody) {
		super.onFailure(e, responseBody);
		useOfflineMode();
	}

	/**
	 * Used both for code 119 and for transport errors. Events then go to a persistent queue
	 * instead of the server.
	 */
	private void useOfflineMode() {

		LanviZa.logVerbose(fairy, "Could not connect to server endpoint " + fairy.serverEndpoint + ", setting event queue to offline mode");

		// mark the move to the persistent queue with an app state event (type 1)
		LanviZa.sendAppStateEvent(fairy, 1);

		// switch to offline mode
		fairy.eventQueue.enableOfflineMode();
	}

}
