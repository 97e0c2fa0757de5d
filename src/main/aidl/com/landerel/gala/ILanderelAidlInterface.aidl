package com.landerel.gala;

import com.landerel.gala.ILanderelNotifyCallback;

// The connector app's way in: phones' long and quick messages, and its notify callback.
interface ILanderelAidlInterface {
    String processLongMessage(int instanceId, String json);
    void processQuickMessage(int cmd);
    void registerNotifyCallback(ILanderelNotifyCallback callback);
    void unregisterNotifyCallback();
}
