/* Replacement for Fast Android Networking (com.androidnetworking), which no registry serves here:
 * the two requests DetailActivity makes, carried out by OkHttp in ANRequest. */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    /**
     * Returns the request itself, where the library returns a builder.
     */
    public static ANRequest get(String url) {
        return new ANRequest(url, null, null);
    }

    public static ANRequest download(String url, String dirPath, String fileName) {
        return new ANRequest(url, dirPath, fileName);
    }
}
