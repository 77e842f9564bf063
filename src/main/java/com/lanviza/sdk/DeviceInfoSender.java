/*
 * Builds one start-session request from the LanviZa instance's app, build and tester fields plus
 * its device data, and hands it to an ApiClient aimed at its serverEndpoint, with the instance's
 * responseHandler receiving the reply. All of the work happens in run, so whichever thread runs
 * this Runnable does both the gathering and the call.
 */
package com.lanviza.sdk;

import com.lanviza.Constants;
import com.lanviza.net.ApiClient;
import com.lanviza.net.NetworkUtils;
import com.lanviza.http.RequestParams;

import org.json.JSONObject;

/**
 * Collects the device info and sends it to the server.
 */
class DeviceInfoSender implements Runnable {
    final LanviZa fairy;

    DeviceInfoSender(LanviZa fairy) {
        this.fairy = fairy;
    }

    @Override
    public void run() {
        // Fetch all the device data
        JSONObject deviceData = this.fairy.getDeviceData();
        // Joins four fields with hyphens: appName Demo, version code 12, version name 1.2 and
        // buildId 7 give Demo-12-1.2-7.
        String build = this.fairy.appName + "-" + this.fairy.appVersionCode + "-" + this.fairy.appVersionName + "-" + this.fairy.buildId;
        RequestParams params = new RequestParams();
        params.put(Constants.KEY_BUILD, build);
        params.put(Constants.KEY_START_TIME, String.valueOf(this.fairy.sessionStartTime));
        params.put(Constants.KEY_DEVICE_DATA, deviceData.toString());
        params.put(Constants.KEY_APP_TOKEN, this.fairy.testerId + "-" + this.fairy.projectId + "-" + this.fairy.buildId + "-" + this.fairy.serverUrl);
        params.put(Constants.KEY_SDK_VERSION, "20160217-c14b86d4");
        params.put(Constants.KEY_PROTOCOL_VERSION, String.valueOf(2));
        // Sends on when NetworkUtils reports a Wi-Fi connection and off otherwise.
        params.put("wifi", NetworkUtils.isWifiConnected() ? "on" : "off");
        ApiClient apiClient = new ApiClient(this.fairy.serverEndpoint);
        apiClient.startSession(params, this.fairy.responseHandler);
    }
}
