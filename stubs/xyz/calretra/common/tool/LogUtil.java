/*
 * STAND-IN for the calretra ad SDK (vendor library, not public), class
 * xyz.calretra.common.tool.LogUtil: writes to android.util.Log.
 */
package xyz.calretra.common.tool;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
