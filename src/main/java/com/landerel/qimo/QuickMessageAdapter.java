package com.landerel.qimo;

import com.landerel.gala.qimo.impl.QimoQuickMessageListener;

/**
 * Hands phones' quick (one byte key) messages to the listener the SDK registers when it starts.
 */
public class QuickMessageAdapter {
    private static final QuickMessageAdapter sInstance = new QuickMessageAdapter();
    private volatile QimoQuickMessageListener mListener;

    public static QuickMessageAdapter getInstance() {
        return sInstance;
    }

    public void setQimoQuickListener(QimoQuickMessageListener listener) {
        mListener = listener;
    }

    public QimoQuickMessageListener getQimoQuickListener() {
        return mListener;
    }

    public void onQuicklySendMessageRecieved(byte cmd) {
        QimoQuickMessageListener listener = mListener;
        if (listener != null) {
            listener.onQuicklySendMessageRecieved(cmd);
        }
    }
}
