// Stand-in for the TV host app's API through which its player reports to the plug-in.
package com.norlelor.video.lib.share.push.multiscreen.api;

import java.util.List;

public interface ITVCallback {
    void setMediaPlay(String session, int position, String albumId, String tvId, String name);

    void setMediaPause(String session, int position);

    void setMediaStop(String session, String tvId);

    void setMediaFinish(String session, String tvId, String endType);

    void changeDolby(String session, int position, int state);

    void changeDuration(String session, int position, int duration);

    void changePlayRate(String session, int position, float rate);

    void changeRes(String session, int position, int res);

    void changeResList(String session, int position, int[] resList);

    void changePurchase(String session, int position, boolean hasBuyPermission, String albumId, String tvId, String epgtype);

    void changePurchase(String session, int position, boolean hasBuyPermission, String albumId, String tvId, String epgtype, List<String> superscriptList);

    void changePosition(String session, int position);

    void changeDanmakuState(String session, int position, int state);

    void changeAudioTrack(String session, int position, AudioInfo audioInfo);

    void changeAudioTrackNew(String session, int position, String audioInfo);

    void changeAudioTracks(String session, int position, AudioInfo[] audioInfos);

    void changeAudioTracksNew(String session, int position, String audioInfos);

    void appendFeatureBitmap(String session, int position, int feature);

    void removeFeatureBitmap(String session, int position, int feature);

    void addDolbyFeatureBitmap(String session, int position);

    void removeDolbyFeatureBitmap(String session, int position);

    void addPlayRateFeatureBitmap(String session, int position);

    void removePlayRateFeatureBitmap(String session, int position);

    void onSeekFinish();

    void setDeviceName(String deviceName);

    void stop();

    String extendMethod(String session, String json);

    void changeViewList(String session, String viewArrayList, String mvDid, int currentPosition);

    void setAd(String session, String slotType, String adId, String tvId);

    void setMediaTransition(String albumId, String tvId, String name);

    String getValuesByKeys(String keys);

    String getPSQrCodeParams();
}
