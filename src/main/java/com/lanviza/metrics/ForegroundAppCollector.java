package com.lanviza.metrics;

import android.app.ActivityManager;
import android.content.pm.PackageManager;

import com.lanviza.Event;
import com.lanviza.offline.EventManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event 10: the name of the app in the foreground, sent when it changes. The system lists only
 * the processes this app may see.
 */
public class ForegroundAppCollector implements Runnable {

    private final EventManager queue;
    private final ActivityManager activityManager;
    private final PackageManager packageManager;
    private String last = null;

    public ForegroundAppCollector(EventManager queue, ActivityManager activityManager, PackageManager packageManager) {
        this.queue = queue;
        this.activityManager = activityManager;
        this.packageManager = packageManager;
    }

    @Override
    public void run() {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null && process.pkgList.length > 0) {
                String name = label(process.pkgList[0]);
                if (!name.equals(last)) {
                    last = name;
                    Map map = new HashMap(2);
                    map.put("name", name);
                    queue.addEvent(new Event(10, map));
                }
                return;
            }
        }
    }

    private String label(String packageName) {
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
