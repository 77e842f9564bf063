package com.lanviza;

import android.content.Context;

import com.lanviza.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The project's settings for the SDK: project, build and tester ids, the tester's token key, the
 * options and the server endpoint. They ship in the app's asset lanviza_session.json; options
 * and tester credentials that the server hands out are saved under the same name in the files
 * directory, which is read instead of the asset from then on.
 */
public class ProjectInfo {

    static final String FILE_NAME = "lanviza_session.json";

    private final JSONObject json;
    private final File savedFile;

    private ProjectInfo(JSONObject json, File savedFile) {
        this.json = json;
        this.savedFile = savedFile;
    }

    public static ProjectInfo load(Context context) throws IOException, JSONException {
        File saved = new File(context.getFilesDir(), FILE_NAME);
        // Once anything is saved, the saved file wins over the asset for good.
        InputStream in = saved.exists() ? new FileInputStream(saved) : context.getAssets().open(FILE_NAME);
        return new ProjectInfo(new JSONObject(new String(FileUtils.readStream(in), "UTF-8")), saved);
    }

    public int getProjectId() {
        // Absent keys give 0, as for the tester id.
        return json.optInt("projectId");
    }

    public int getBuildId() {
        return json.optInt("buildId");
    }

    /**
     * 0 when the build was not handed to a known tester.
     */
    public int getTesterId() {
        return json.optInt("testerId");
    }

    /**
     * The tester's secret, the last part of the token testerId-projectId-buildId-tokenKey.
     */
    public String getTokenKey() {
        return json.optString("tokenKey");
    }

    /**
     * Address of the project server, e.g. "http://host/services/".
     */
    public String getServerEndpoint() {
        return json.optString("serverEndpoint");
    }

    /**
     * Comma-separated, e.g. "logcat,video,session-length=30m".
     */
    public String getOptions() {
        return json.optString("options");
    }

    /**
     * Whether the options name this flag, e.g. "anonymous" or "no-tos".
     */
    public boolean hasFlag(String flag) {
        // Items must match whole and exactly: "session-length" does not match
        // "session-length=30m", and spaces after commas are not trimmed.
        return Arrays.asList(getOptions().split(",")).contains(flag);
    }

    public void setOptions(String options) {
        put("options", options);
    }

    public void setCredentials(int testerId, String tokenKey) {
        // Saved in two writes; a failed second write leaves the new testerId with the old tokenKey
        // on disk.
        put("testerId", testerId);
        put("tokenKey", tokenKey);
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
            // Each put writes the whole settings, including those from the asset, so the saved
            // file alone is enough afterwards.
            FileUtils.writeFile(savedFile, json.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            // kept for this run only
        }
    }
}
