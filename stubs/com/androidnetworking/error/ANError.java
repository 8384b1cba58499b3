/* Replacement for Fast Android Networking (com.androidnetworking), which no registry serves here:
 * the failure handed to onError. */
package com.androidnetworking.error;

public class ANError extends Exception {

    /**
     * Keeps only a cause, while the library's ANError also carries an error code, body and detail.
     */
    public ANError(Throwable cause) {
        super(cause);
    }
}
