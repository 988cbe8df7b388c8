/*
 * Static forwards to android.util.Log at the verbose and error levels, passing tag and message
 * through unchanged.
 */
package com.zennovex.util;

import android.util.Log;

/**
 * Logging on Android's log.
 */
public class AndLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
