package com.landerel.qimo;

import com.landerel.gala.qimo.impl.QimoLongMessageListener;

/**
 * Hands phones' long (JSON) messages to the listener the SDK registers when it starts.
 */
public class LongMessageAdapter {
    private static final LongMessageAdapter sInstance = new LongMessageAdapter();
    private volatile QimoLongMessageListener mListener;

    public static LongMessageAdapter getInstance() {
        return sInstance;
    }

    public void setQimoListener(QimoLongMessageListener listener) {
        mListener = listener;
    }

    public QimoLongMessageListener getQimoListener() {
        return mListener;
    }

    /**
     * The listener writes its reply into reply; with no listener the reply stays empty.
     */
    public void onReceiveSendMessage(int instanceId, String json, StringBuffer reply) {
        QimoLongMessageListener listener = mListener;
        if (listener != null) {
            listener.onReceiveSendMessage(instanceId, json, reply);
        }
    }
}
