/*
 * Writes each message to logcat at debug level under the one TAG.
 */
package com.zenrarix.stungun;

import android.util.Log;

/**
 * The app's debug log lines, all under one tag.
 */
public class Debug {
    public static final String TAG = "stungun";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
