package com.landerel.gala.qimo.impl;

import com.landerel.gala.PSMessageListener;

/**
 * Registered by QimoModule with the SDK's listener; no message of this program reaches it.
 */
public class QimoConnectionListener {
    private final PSMessageListener mListener;

    public QimoConnectionListener(PSMessageListener listener) {
        mListener = listener;
    }
}
