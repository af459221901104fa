/*
 * Both methods pass the message through String.valueOf, so a null message is logged as the text
 * "null".
 */
package util;

import android.util.Log;

/**
 * Logcat with a null-safe message (exception messages may be null).
 */
public final class SafeLog {
    private SafeLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
