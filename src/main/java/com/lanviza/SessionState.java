package com.lanviza;

import org.json.JSONObject;

/**
 * Read-only view of the SDK's state for the crash, offline and metrics code.
 */
public interface SessionState {

    /**
     * True while the app is crashing.
     */
    boolean isCrashing();

    ProjectInfo getProjectInfo();

    /**
     * Null until the server has started a session.
     */
    SessionInfo getSessionInfo();

    String getFilesPath();

    JSONObject getDeviceData();
}
