package com.landerel.qplay;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the tracks of the QPlay play list by id.
 */
public class QPlayListenerImpl {
    private static final QPlayListenerImpl sInstance = new QPlayListenerImpl();
    private final Map<Integer, QPlayTrack> mTracks = new ConcurrentHashMap<>();

    public static QPlayListenerImpl getInstance() {
        return sInstance;
    }

    public QPlayTrack getQPlayTrack(int id) {
        return mTracks.get(id);
    }
}
