/*
 * Thin wrappers over android.util.Log with one fixed tag; log, logDebug and debug all write at
 * debug level, logInfo at info and logError at error.
 */
package app.util.date;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "Trackster";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
