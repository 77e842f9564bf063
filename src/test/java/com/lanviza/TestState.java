package com.lanviza;

import org.json.JSONObject;

/**
 * The SDK's state as a test sets it.
 */
public class TestState implements SessionState {

    private final ProjectInfo project;
    private final SessionInfo session;
    private final String filesPath;

    public TestState(ProjectInfo project, SessionInfo session, String filesPath) {
        this.project = project;
        this.session = session;
        this.filesPath = filesPath;
    }

    public boolean isEnabled() {
        return false;
    }

    public ProjectInfo getProjectInfo() {
        return project;
    }

    public SessionInfo getSessionInfo() {
        return session;
    }

    public String getFilesPath() {
        return filesPath;
    }

    public JSONObject getDeviceData() {
        return new JSONObject();
    }
}
