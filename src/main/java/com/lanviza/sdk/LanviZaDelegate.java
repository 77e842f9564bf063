/*
 * Holds no fields: each getter reads the LanviZa singleton at call time, so callers see the
 * current session, while isCrashing asks CrashHandler instead.
 */
package com.lanviza.sdk;

import com.lanviza.ProjectInfo;
import com.lanviza.SessionInfo;
import com.lanviza.SessionState;
import com.lanviza.crash.CrashHandler;

import org.json.JSONObject;

/**
 * Exposes session, project and device data of the LanviZa instance to other modules.
 */
final class LanviZaDelegate implements SessionState {

	@Override public boolean isCrashing() {
		return CrashHandler.isCrashing();
	}

	@Override public ProjectInfo getProjectInfo() {
		// Project info is the session asset object.
		return LanviZa.getInstance().getSessionAsset();
	}

	@Override public SessionInfo getSessionInfo() {
		return LanviZa.getInstance().getSession();
	}

	@Override public String getFilesPath() {
		// Reads the field directly, with no getter.
		return LanviZa.getInstance().filesDirPath;
	}

	@Override public JSONObject getDeviceData() {
		return LanviZa.getInstance().getDeviceData();
	}
}
