package com.lanviza.net;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the downloader's URL to its file, telling its listener. A cancel stops it
 * and removes the part written, without telling the listener.
 */
class DownloadThread extends Thread {

    private final ApkDownloader owner;

    DownloadThread(ApkDownloader owner) {
        super("lanviza-download");
        this.owner = owner;
    }

    @Override
    public void run() {
        DownloadListener listener = owner.listener;
        try {
            if (listener != null) {
                listener.onDownloadStarted();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(owner.url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            int total = connection.getContentLength();
            int done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(owner.file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (owner.cancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(total, done);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (owner.cancelled) {
                owner.file.delete();
            } else if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            owner.file.delete();
            if (listener != null) {
                listener.onFailure();
            }
        }
    }
}
