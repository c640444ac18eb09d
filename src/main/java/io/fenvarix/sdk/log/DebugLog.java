/*
 * Wraps android.util.Log so messages are written only while debugMode is true, with "IDB" put
 * before each tag.
 */
package io.fenvarix.sdk.log;

import android.util.Log;

public class DebugLog {

    /**
     * Static and public, so one assignment switches logging for every caller.
     */
    public static boolean debugMode = false;

    private static String tagPrefix = "IDB";
    public static void d(String tag, String message) {
        if (debugMode) {
            Log.d(tagPrefix + tag,message);
        }
    }

    public static void v(String tag, String message) {
        if (debugMode) {
            Log.v(tagPrefix + tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (debugMode) {
            Log.e(tagPrefix + tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (debugMode) {
            Log.i(tagPrefix + tag, message);
        }
    }
}
