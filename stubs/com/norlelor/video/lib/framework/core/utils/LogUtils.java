// Stand-in for the TV host app's log utility: the parts of a message are joined and written to
// android.util.Log; a Throwable given last goes with them.
package com.norlelor.video.lib.framework.core.utils;

import android.util.Log;

import com.norlelor.BuildConfig;

public class LogUtils {

    public static void i(String tag, Object... msg) {
        Log.i(tag, join(msg), cause(msg));
    }

    public static void d(String tag, Object... msg) {
        Log.d(tag, join(msg), cause(msg));
    }

    public static void w(String tag, Object... msg) {
        Log.w(tag, join(msg), cause(msg));
    }

    public static void e(String tag, Object... msg) {
        Log.e(tag, join(msg), cause(msg));
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        if (msg != null) {
            for (Object part : msg) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private static Throwable cause(Object... msg) {
        if (msg != null && msg.length > 0 && msg[msg.length - 1] instanceof Throwable) {
            return (Throwable) msg[msg.length - 1];
        }
        return null;
    }
}
