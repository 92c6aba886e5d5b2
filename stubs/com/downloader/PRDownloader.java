// Stand-in for PRDownloader (com.downloader), which no registry here serves: only what DownloadFragment calls.
package com.downloader;

import android.content.Context;

public class PRDownloader {

    public static void initialize(Context context) {
        // nothing to set up: each download opens its own connection
    }

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }

    public static void resume(int downloadId) {
        // downloads here are never paused, so there is nothing to resume
    }
}
