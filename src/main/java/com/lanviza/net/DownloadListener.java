/*
 * Callbacks for a download's start, its progress as total and downloaded sizes, and its success or
 * failure.
 */
package com.lanviza.net;

public interface DownloadListener {

    public void onDownloadStarted();

    public void onProgress(int totalSize, int downloadedSize);

    public void onSuccess();

    public void onFailure();

}
