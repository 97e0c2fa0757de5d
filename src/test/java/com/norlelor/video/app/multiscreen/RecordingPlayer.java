/*
 * Stands in for the TV player module behind IPhoneAction. It appends a text line to calls for each
 * callback except sendPingback, and stores pingbacks, pushed videos and the last play list for
 * tests to inspect. Its public volatile fields set what the callbacks return or throw, and they
 * can be changed while the service runs on other threads.
 */
package com.norlelor.video.app.multiscreen;

import com.norlelor.video.lib.share.push.multiscreen.api.BasePushVideo;
import com.norlelor.video.lib.share.push.multiscreen.api.IPhoneAction;
import com.norlelor.video.lib.share.push.multiscreen.api.MSMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The TV player module of the tests: records each call and answers as told. */
public class RecordingPlayer implements IPhoneAction {
    /**
     * Synchronized lists, because the service invokes these callbacks on its own threads while
     * tests read them.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> pingbacks = Collections.synchronizedList(new ArrayList<>());
    public final List<BasePushVideo> pushed = Collections.synchronizedList(new ArrayList<>());
    public volatile List<BasePushVideo> playList;
    /**
     * Returned by every boolean callback, so a test can make all player actions report failure at
     * once.
     */
    public volatile boolean answer = true;
    /**
     * When set, onPushVideoEvent throws it after recording the call and does not add the video to
     * pushed.
     */
    public volatile RuntimeException pushFailure;
    public volatile long position = 42;
    public volatile Map<String, Object> danmakuConfig = new HashMap<>();

    /**
     * Each callback line is the method name, followed for most callbacks by their arguments
     * separated by spaces.
     */
    private boolean record(String call) {
        calls.add(call);
        return answer;
    }

    public boolean hasPingback(String key, String value) {
        // Iterating a synchronized list needs its lock held, or a pingback added at the same time
        // can break the loop.
        synchronized (pingbacks) {
            for (Map<String, String> map : pingbacks) {
                if (value.equals(map.get(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first stored pingback whose key has that value, or null when none match.
     */
    public Map<String, String> pingback(String key, String value) {
        synchronized (pingbacks) {
            for (Map<String, String> map : pingbacks) {
                if (value.equals(map.get(key))) {
                    return map;
                }
            }
        }
        return null;
    }

    @Override public void onNotifyEvent(MSMessage.RequestKind kind, String message) { record("onNotifyEvent " + kind + " " + message); }
    /**
     * Stored as a copy, so later changes to the caller's map do not alter what tests read.
     */
    @Override public void sendPingback(Map<String, String> pingback) { pingbacks.add(new HashMap<>(pingback)); }
    @Override public void onPushVideoEvent(BasePushVideo video) {
        record("onPushVideoEvent");
        if (pushFailure != null) {
            throw pushFailure;
        }
        pushed.add(video);
    }
    @Override public void onPushPlayList(List<BasePushVideo> videos) { record("onPushPlayList " + videos.size()); playList = videos; }
    @Override public void onStopPush() { record("onStopPush"); }
    @Override public void onPause() { record("onPause"); }
    @Override public void onResume() { record("onResume"); }
    @Override public boolean onSeekChanged(int position) { return record("onSeekChanged " + position); }
    @Override public int onGetDuration() { record("onGetDuration"); return 3600; }
    @Override public long getPlayPosition() { record("getPlayPosition"); return position; }
    @Override public boolean onResolutionChanged(String res) { return record("onResolutionChanged " + res); }
    @Override public boolean onResolutionChanged(String res, String resLevel) { return record("onResolutionChanged " + res + " " + resLevel); }
    @Override public boolean onSetAudioTrackNew(String audioInfoJson) { return record("onSetAudioTrackNew " + audioInfoJson); }
    @Override public boolean onSetDanmaku(boolean enable) { return record("onSetDanmaku " + enable); }
    @Override public boolean onChangeDanmakuConfig(Map config) { return record("onChangeDanmakuConfig " + config); }
    @Override public Map onGetDanmakuConfig() { record("onGetDanmakuConfig"); return danmakuConfig; }
    @Override public boolean onFeedback(String info) { return record("onFeedback " + info); }
    @Override public boolean changeView(String visionId) { return record("changeView " + visionId); }
    @Override public void onSetPlayRate(float rate) { record("onSetPlayRate " + rate); }
    @Override public boolean onSetDolby(boolean enable) { return record("onSetDolby " + enable); }
}
