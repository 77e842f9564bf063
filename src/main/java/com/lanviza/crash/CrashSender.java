/*
 * Chooses an endpoint from the shared client, else from the project info, else a built-in address,
 * and adds the send-crashes method to it as a query parameter. Project, build and tester ids are
 * added when project info exists, device data when it is non-empty, then timestamp, agent version,
 * message and stack trace, all form-encoded in one blocking POST. Any exception is logged and
 * dropped, so this thread never throws back into the crash path.
 */
package com.lanviza.crash;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.ProjectInfo;
import com.lanviza.net.ApiClient;
import com.lanviza.util.StackTraces;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// A thread that posts a crash report directly over HTTP.
//
// Used when the crash happens before a session has started. Crashes inside
// an existing session go through CrashRecorder, which also saves the report
// to disk.
public class CrashSender extends Thread {

    private final Thread crashedThread;
    private final Throwable crash;
    private final ProjectInfo projectInfo;
    private final JSONObject deviceData;
    private final ApiClient uploader;

    public CrashSender(
            Thread crashedThread,
            Throwable crash,
            ProjectInfo projectInfo,
            JSONObject deviceData,
            ApiClient uploader) {
        this.crashedThread = crashedThread;
        this.crash = crash;
        this.projectInfo = projectInfo;
        this.deviceData = deviceData;
        this.uploader = uploader;
    }

    @Override
    public void run() {
        try {
            String endpoint = "https://app.reporterkit.example/services/";
            // A supplied client's base URL wins even when project info is present; the project
            // endpoint is used only when there is no client.
            if (uploader == null) {
                if (projectInfo != null) {
                    endpoint = projectInfo.getServerEndpoint();
                }
            } else {
                endpoint = uploader.baseUrl;
            }

            // The method travels in the URL, while every report field goes in the form body.
            endpoint += "?method=" + Constants.METHOD_SEND_CRASHES;

            Log.d("REPORTERKIT", "Sending crash to " + endpoint);

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(endpoint);
            // The capacity is only an initial size; at most nine pairs are added below.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(16);
            if (projectInfo != null) {
                nameValuePairs.add(new BasicNameValuePair("projectId", String.valueOf(projectInfo.getProjectId())));
                nameValuePairs.add(new BasicNameValuePair("buildId", String.valueOf(projectInfo.getBuildId())));
                nameValuePairs.add(new BasicNameValuePair("testerId", String.valueOf(projectInfo.getTesterId())));
            }
            // A null or empty device-data object is left out of the form.
            if (deviceData != null && deviceData.length() > 0) {
                nameValuePairs.add(new BasicNameValuePair("deviceData", deviceData.toString()));
            }
            // Seconds since the epoch, the same unit CrashRecorder uses.
            long ts = System.currentTimeMillis() / 1000L;
            nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(ts)));
            nameValuePairs.add(new BasicNameValuePair("agentVersion", "20160217-c14b86d4"));
            // Taken straight from the throwable, not derived from the stack trace text as
            // CrashRecorder does.
            nameValuePairs.add(new BasicNameValuePair("message", crash.getMessage()));
            nameValuePairs.add(new BasicNameValuePair("stackTrace", StackTraces.getStackTrace(crash)));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // The response is not read; the call blocks this thread until the request completes or
            // fails, and CrashHandler waits on this thread with join.
            httpClient.execute(httpPost);
        } catch (Exception e) {
            Log.v("REPORTERKIT", "Exception within a crash, how unfortunate", e);
        }
    }
}
