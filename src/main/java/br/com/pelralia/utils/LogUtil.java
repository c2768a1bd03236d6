/*
 * Writes every message at error level with an "RF_" prefix; the Throwable variant also prints the
 * stack trace.
 */
package br.com.pelralia.utils;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String message) {
        Log.e(tag, "RF_" + message);
    }

    public static void log(String tag, Throwable exception, boolean fabric) {
        Log.e(tag, "RF_" + exception);
        exception.printStackTrace();
    }
}
