/*
 * Handles the server's reply to starting a session for one anonymous token in BackgroundUploader.
 * A status of "ok" renames every queued file of that token to the returned session token and
 * reposts uploadTask, so those files then go through the resume-and-send path. A "fail" status
 * sets sessionFailed and, with code 101, also deletes every queued file whose name contains
 * "anonymous", whatever its token. Any other status, a failed request or unparsable JSON also sets
 * sessionFailed. File changes are made under owner.lock because UploadTask removes from the same
 * queue.
 */
package com.lanviza.offline;

import android.util.Log;

import com.lanviza.http.HttpCallback;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class StartSessionCallback extends HttpCallback {
    final BackgroundUploader owner;

    private String token;

    public StartSessionCallback(BackgroundUploader owner, String token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public void onSuccess(String content) {
        super.onSuccess(content);
        Log.v("TESTFAIRYSDK", "Background uploader start session received: " + content);

        JSONObject result;
        try {
            result = new JSONObject(content);
            String status = result.getString("status");
            if ((status != null) && status.equals("ok")) {
                String serverToken = result.getString("sessionToken");
                associateToken(serverToken);

                owner.handler.post(owner.uploadTask);
            } else {
                if ((status != null) && status.equals("fail")) {
                    Log.i("TESTFAIRYSDK", "Background uploader will not start a session");
                    // A missing code throws JSONException, which the catch below handles by
                    // setting sessionFailed.
                    int code = result.getInt("code");

                    if (code == 101) {
                        deleteAnonymousFiles();
                    }
                    owner.sessionFailed = true;
                } else {
                    Log.e("TESTFAIRYSDK", "Background uploader could not connect to server to start a session");
                    owner.sessionFailed = true;
                }
            }
        } catch (JSONException e) {
            Log.e("TESTFAIRYSDK", "Background uploader could not parse json" + e);
            owner.sessionFailed = true;
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        Log.e("TESTFAIRYSDK", "Could not start session: " + content, error);
        owner.sessionFailed = true;
    }

    private void deleteAnonymousFiles() {
        synchronized (owner.lock) {
            int count = 0;
            // The deleted lengths are added up and subtracted from pendingBytes; for example,
            // files of 300 and 200 bytes lower it by 500.
            int bytes = 0;
            // Iterator.remove drops entries during the walk without skipping the element that
            // follows each one.
            Iterator iterator = owner.pendingFiles.iterator();
            while (iterator.hasNext()) {
                File file = (File)iterator.next();
                if (file.getName().contains("anonymous")) {
                    bytes += file.length();
                    count++;
                    file.delete();
                    iterator.remove();
                }
            }
            Log.d("TESTFAIRYSDK", count + " files was deleted (total size : " + bytes + ")");
            owner.pendingBytes -= bytes;
        }
    }

    /**
     * Replace all local (anonymous) sessions with server token we just obtained
     */
    private void associateToken(String serverToken) {
        Log.v("TESTFAIRYSDK", "Associating anonymous token " + token + " with server token " + serverToken);
        synchronized (owner.lock) {
            // The trailing dot makes the match exact, so for example anonymous-10 does not match
            // files of anonymous-100.
            String pattern = "lanviza-events." + token + ".";
            for (int i = 0; i < owner.pendingFiles.size(); i++) {
                File file = (File) owner.pendingFiles.elementAt(i);
                if (file.getName().startsWith(pattern)) {
                    // The text after the pattern is the counter; for example,
                    // prefix.anonymous-5.000002 with server token S becomes dir/prefix.S.000002.
                    String newName = file.getParent() + "/lanviza-events." + serverToken + "." + file.getName().substring(pattern.length());
                    Log.v("TESTFAIRYSDK", "Found matching event file, renaming to " + newName);
                    file.renameTo(new File(newName));
                    // replace entry
                    owner.pendingFiles.remove(i);
                    // The File entry is replaced too, because renameTo does not change the path
                    // that a File object holds.
                    owner.pendingFiles.add(i, new File(newName));
                }
            }
        }
    }
}
