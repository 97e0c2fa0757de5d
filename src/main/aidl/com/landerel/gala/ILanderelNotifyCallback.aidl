package com.landerel.gala;

// Carries the receiver's sync messages back to the connector app.
interface ILanderelNotifyCallback {
    void sendNotifyMessage(String data, boolean isForeground);
}
