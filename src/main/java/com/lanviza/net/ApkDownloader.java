/*
 * Holds a download's source URL, target file, listener and cancel flag, and runs the download on a
 * new DownloadThread that is given this object.
 */
package com.lanviza.net;

import java.io.File;

public class ApkDownloader {
    boolean cancelled;
    File file;
    String url;
    DownloadListener listener;

    public ApkDownloader(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public void cancel() {
        cancelled = true;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Clears any earlier cancel so the same downloader can be started again; cancel only sets
        // the flag.
        cancelled = false;

        DownloadThread task = new DownloadThread(this);
        task.start();
    }
}
