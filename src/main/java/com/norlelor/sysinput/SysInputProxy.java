/*
 * Reports the feature as off: isEnable returns false, and reset and setKeyEvent do nothing.
 */
package com.norlelor.sysinput;

public class SysInputProxy {
    private static final String TAG = "SysInputProxy";

    public static boolean isEnable() {
        return false;
    }

    public static void reset() {
    }

    public static void setKeyEvent(int keyCode) {
    }
}
