/*
 * Logs messages at info level through android.util.Log while the global SHOW_LOG flag is true.
 */
package vlive.itap.utils;

import android.util.Log;

public class Logger {
    public static boolean SHOW_LOG = true;
    public static void d(String tag, String message) {
        if (SHOW_LOG) {
            Log.i(tag, message);
        }
    }
}
