/* Replacement for Fast Android Networking (com.androidnetworking), which no registry serves here:
 * the end of a download. */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError error);
}
