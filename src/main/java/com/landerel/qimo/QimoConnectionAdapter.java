package com.landerel.qimo;

import com.landerel.gala.qimo.impl.QimoConnectionListener;

/**
 * Holds the listener of phones' connections; no connection event of this program reaches it.
 */
public class QimoConnectionAdapter {
    private static final QimoConnectionAdapter sInstance = new QimoConnectionAdapter();
    private volatile QimoConnectionListener mListener;

    public static QimoConnectionAdapter getInstance() {
        return sInstance;
    }

    public void setQimoConnectionListener(QimoConnectionListener listener) {
        mListener = listener;
    }
}
