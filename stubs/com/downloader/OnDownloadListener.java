// Stand-in for PRDownloader (com.downloader), which no registry here serves: only what DownloadFragment calls.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
