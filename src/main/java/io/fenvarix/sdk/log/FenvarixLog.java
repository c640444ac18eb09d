package io.fenvarix.sdk.log;

import android.util.Log;

/**
 * The SDK's own log. Tags get the "IDB" prefix, as in DebugLog; a null message is logged as
 * "null". The test flag picks the SDK's test service and keys; nothing sets it in production.
 */
public class FenvarixLog {

    private static final String TAG_PREFIX = "IDB";
    private static final boolean TEST_STATUS = false;

    public static boolean getFenvarixTestStatus() {
        return TEST_STATUS;
    }

    public static void e(String tag, String msg) {
        Log.e(TAG_PREFIX + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(TAG_PREFIX + tag, String.valueOf(msg));
    }
}
