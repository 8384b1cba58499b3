/* Replacement for Fast Android Networking (com.androidnetworking), which no registry serves here:
 * the request priorities DetailActivity names. */
package com.androidnetworking.common;

/**
 * Only LOW and MEDIUM, where the library also has HIGH and IMMEDIATE.
 */
public enum Priority {
    LOW,
    MEDIUM
}
