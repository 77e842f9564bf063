package com.lanviza.crash;

import com.lanviza.http.HttpCallback;

import java.io.File;

/**
 * Callback for resending a report saved in an earlier run.
 */
class LateReportCallback extends HttpCallback {
    final CrashHandler owner;
    final File reportFile;

    LateReportCallback(CrashHandler owner, File reportFile) {
        this.owner = owner;
        this.reportFile = reportFile;
    }

    // deletes the saved report once it was sent, so it is not sent again
    @Override
    public void onSuccess(String response) {
        try {
            CrashHandler.logDebug("Late-crash report sent back successfully, deleting " + reportFile.getAbsolutePath());
            // The result of delete is ignored. A file that cannot be deleted will be sent again.
            reportFile.delete();
        } catch (Exception ignored) {

        }
    }
}
