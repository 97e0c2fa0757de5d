package com.landerel.gala.qimo.impl;

import android.util.Log;

import com.landerel.gala.PSMessageListener;

/**
 * Turns a phone's quick key byte into the listener's call: 2 seek left, 3 seek right, 50 play or
 * pause, 55 volume up, 56 volume down.
 */
public class QimoQuickMessageListener {
    private static final String TAG = "QimoQuickMessage";
    private final PSMessageListener mListener;

    public QimoQuickMessageListener(PSMessageListener listener) {
        mListener = listener;
    }

    public void onQuicklySendMessageRecieved(byte cmd) {
        switch (cmd) {
            case 2:
                mListener.onSeekLeft();
                break;
            case 3:
                mListener.onSeekRight();
                break;
            case 50:
                mListener.onClickPlayback();
                break;
            case 55:
                mListener.onVolumeUp();
                break;
            case 56:
                mListener.onVolumeDown();
                break;
            default:
                Log.w(TAG, "unknown quick message " + cmd + ", dropped");
                break;
        }
    }
}
