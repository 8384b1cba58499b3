/* Replacement for Fast Android Networking (com.androidnetworking), which no registry serves here:
 * download progress. */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
