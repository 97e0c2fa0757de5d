/*
 * Shared static state recording whether a phone is connected and when it last connected or
 * disconnected.
 */
package com.norlelor.video.app.multiscreen.util;

public class RunningState {
    public static  boolean isPhoneConnected = false;
    public static  long sLastDisconnectTimeStamp = 0L;
    public static  long sLastConnectTimeStamp = 0L;
}
