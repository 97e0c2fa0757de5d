package com.norlelor.video.app.multiscreen.util;

/**
 * Whether a phone's seek is still pending: from doSeek until the player's finishSeek.
 */
public class SeekCounter {
    private static final SeekCounter sInstance = new SeekCounter();
    private volatile boolean mSeeking;

    public static SeekCounter getSeekCounter() {
        return sInstance;
    }

    public void doSeek() {
        mSeeking = true;
    }

    public void finishSeek() {
        mSeeking = false;
    }

    public boolean isSeeking() {
        return mSeeking;
    }
}
