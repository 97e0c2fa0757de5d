// Stand-in for the TV host app's player module API: what the plug-in asks of the TV player.
package com.norlelor.video.lib.share.push.multiscreen.api;

import java.util.List;
import java.util.Map;

public interface IPhoneAction {
    void onNotifyEvent(MSMessage.RequestKind kind, String message);

    void sendPingback(Map<String, String> pingback);

    void onPushVideoEvent(BasePushVideo video);

    void onPushPlayList(List<BasePushVideo> videos);

    void onStopPush();

    void onPause();

    void onResume();

    boolean onSeekChanged(int position);

    int onGetDuration();

    long getPlayPosition();

    boolean onResolutionChanged(String res);

    boolean onResolutionChanged(String res, String resLevel);

    boolean onSetAudioTrackNew(String audioInfoJson);

    boolean onSetDanmaku(boolean enable);

    boolean onChangeDanmakuConfig(Map config);

    Map onGetDanmakuConfig();

    boolean onFeedback(String info);

    boolean changeView(String visionId);

    void onSetPlayRate(float rate);

    boolean onSetDolby(boolean enable);
}
