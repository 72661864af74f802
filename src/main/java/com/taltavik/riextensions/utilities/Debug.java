/*
 * Thin wrappers over android.util.Log under one shared tag: log writes at debug level, and
 * logException writes at error level with the stack trace.
 */
package com.taltavik.riextensions.utilities;

import android.util.Log;

/**
 * Tracing for the library, written to the Android log under the tag "riextensions".
 */
public class Debug {
    public static final String TAG = "riextensions";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(String where, Exception e) {
        Log.e(TAG, where, e);
    }
}
