/*
 * Sends AirPlay start, stop and player events to one SimpleAirplayReceiver held by a singleton.
 * Every method does nothing, or returns false, until setAirplayReceiver supplies a receiver. All
 * access to the receiver takes this object's lock, so swapping it cannot overlap a start, stop or
 * event.
 */
package com.landerel.gala.airplay;

import com.landerel.airplay.SimpleAirplayReceiver;
import com.landerel.gala.PSConfigInfo;

/**
 * Hands the AirPlay service's start and stop, and the player's events, to the AirPlay receiver.
 */
public class AirplayHandler {
    private static final AirplayHandler sInstance = new AirplayHandler();
    private SimpleAirplayReceiver mReceiver;

    public static AirplayHandler getInstance() {
        return sInstance;
    }

    public synchronized void setAirplayReceiver(SimpleAirplayReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * With no receiver this returns false without reading configInfo. Otherwise the receiver
     * starts under configInfo's device name, and its result is returned.
     */
    public synchronized boolean startAirplayService(PSConfigInfo configInfo) {
        return mReceiver != null && mReceiver.start(configInfo.deviceName);
    }

    public synchronized void stopAirplayService() {
        if (mReceiver != null) {
            mReceiver.stop();
        }
    }

    /**
     * Each event method sends one fixed event name; the ones without a payload send null as the
     * value.
     */
    public void onSendVideoEvent(String event) {
        send("videoEvent", event);
    }

    public void onVideoPlayFinished(boolean finished) {
        send("videoPlayFinished", finished);
    }

    public void onExitVideoPlayer() {
        send("exitVideoPlayer", null);
    }

    public void onCloseAudioChannel() {
        send("closeAudioChannel", null);
    }

    public void onCloseVideoChannel() {
        send("closeVideoChannel", null);
    }

    public void onExitAudioPlayer() {
        send("exitAudioPlayer", null);
    }

    public void onExitPicturePlayer() {
        send("exitPicturePlayer", null);
    }

    public void exitMirrorMode() {
        send("exitMirrorMode", null);
    }

    public void onMuteAudio(boolean mute) {
        send("muteAudio", mute);
    }

    /**
     * The lock stays held while onPlayerEvent runs, so setAirplayReceiver waits until the event
     * has been delivered.
     */
    private synchronized void send(String event, Object value) {
        if (mReceiver != null) {
            mReceiver.onPlayerEvent(event, value);
        }
    }
}
