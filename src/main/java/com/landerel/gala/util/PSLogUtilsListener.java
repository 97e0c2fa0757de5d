package com.landerel.gala.util;

/**
 * Told of the SDK's state snapshots; type 0 is a push screen service start.
 */
public interface PSLogUtilsListener {
    void onSnapshot(int type);
}
