/*
 * Static network checks over the ConnectivityManager and WifiManager passed to init.
 * isWifiConnected queries the system at most once a second; between queries it returns whether an
 * SSID is cached, and it logs when wifi is found or lost. isNetworkAvailable asks for the active
 * network on every call. Any throwable, such as a call before init, yields false.
 */
package com.lanviza.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkUtils {

    private static ConnectivityManager connectivityManager = null;
    private static WifiManager wifiManager = null;
    private static String ssid = null;
    private static long lastCheckTime = 0;

    public static void init(ConnectivityManager cm, WifiManager wm) {
        connectivityManager = cm;
        wifiManager = wm;
    }

    public static boolean isWifiConnected() {
        try {
            long curTime = System.currentTimeMillis();
            // A check at time 5000 sets lastCheckTime; a call at 5600 then returns the cached
            // result, and one at 6000 queries again.
            if ((curTime - lastCheckTime) >= 1000) {
                lastCheckTime = curTime;

                NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (info == null || !info.isConnected()) {
                    // not connected, no point in going further
                    if (ssid != null) {
                        Log.v("TESTFAIRYSDK", "Lost wifi connection");
                    }

                    ssid = null;

                    return false;
                }

                WifiInfo winfo = wifiManager.getConnectionInfo();

                // The SSID is read only on the first connected check, so it stays the same until a
                // check finds wifi disconnected.
                if (ssid == null) {
                    ssid = winfo.getSSID();
                    Log.v("TESTFAIRYSDK", "Connected to wifi, ssid " + ssid);
                }
            }

            return ssid != null;
        } catch (Throwable t) {

        }

        return false;
    }

    /**
     * Whether any network is connected. False until init.
     */
    public static boolean isNetworkAvailable() {
        try {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }

    public static WifiManager getWifiManager() {
        return wifiManager;
    }

}
