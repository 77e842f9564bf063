package com.lanviza;

/**
 * The server session: its token and the endpoint that takes its events and images.
 */
public class SessionInfo {

    private final String sessionToken;
    private final String endpoint;

    public SessionInfo(String sessionToken, String endpoint) {
        this.sessionToken = sessionToken;
        this.endpoint = endpoint;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
