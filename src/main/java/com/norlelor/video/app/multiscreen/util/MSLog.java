/*
 * Writes multiscreen log lines through LogUtils under the TVMultiScreen tag, with the LogType
 * choosing a sub-tag. Only ERROR logs at error level; the rest log at info.
 */
package com.norlelor.video.app.multiscreen.util;

import com.norlelor.video.lib.framework.core.utils.LogUtils;

public class MSLog {
    private static final String TAG = "TVMultiScreen";

    public static void log(String msg) {
        LogUtils.i(TAG, msg);
    }

    public static void log(String msg, LogType type) {
        // A null type throws NullPointerException here. Every enum constant has a case, so no
        // message is silently dropped.
        switch (type) {
            case PARAMETER:
                LogUtils.i(TAG+"/Parameter", msg);
                break;
            case MS_FROM_PHONE:
                LogUtils.i(TAG+"/PhoneToTV", msg);
                break;
            case MS_TO_PHONE:
                LogUtils.i(TAG+"/TVToPhone", msg);
                break;
            case ERROR:
                LogUtils.e(TAG+"/Error", msg);
                break;
            case QUICK_MSG:
                LogUtils.i(TAG+"/Qucik", msg);
                break;
            case BASE:
                LogUtils.i(TAG+"/Base", msg);
                break;
            case SEEK:
                LogUtils.i(TAG+"/Seek", msg);
                break;
        }
    }

    /**
     * Records the flag as a PARAMETER log line and changes no logging setting.
     */
    public static void setDlnaLogEnabled(boolean isEnabled) {
        log("isEnabled=" + isEnabled, LogType.PARAMETER);
    }

    public static enum LogType {
        MS_FROM_PHONE, MS_TO_PHONE, PARAMETER, ERROR, QUICK_MSG, BASE, SEEK
    }
}
