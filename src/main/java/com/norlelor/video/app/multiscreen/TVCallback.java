/*
 * Receives playback events from the play-station SDK side of a multiscreen session and relays them
 * to the PSCallbackInfoManager singleton. Each handler first logs the event through MSLog, then
 * forwards it, sometimes after converting the data: AudioInfo objects or fastjson-parsed JSON
 * strings become AudioTrack objects or resolution-level objects. Session and media bookkeeping is
 * delegated to MultiScreenHelper. Stop and finish remove the locally stored session for a tvId
 * only when it matches the incoming session, and a transition updates the playing media before
 * forwarding it. Push-end and ad events are also reported through MSPingback, and one shared
 * instance is handed out by getInstance.
 */
package com.norlelor.video.app.multiscreen;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlelor.annotation.module.Module;
import com.norlelor.video.app.multiscreen.util.MSLog;
import com.norlelor.video.app.multiscreen.util.MSLog.LogType;
import com.norlelor.video.app.multiscreen.util.StringUtils;
import com.norlelor.video.lib.share.push.multiscreen.MultiscreenObjects;
import com.norlelor.video.lib.share.push.multiscreen.api.AudioInfo;
import com.norlelor.video.lib.share.push.multiscreen.api.ITVCallback;
import com.landerel.gala.PSCallbackInfoManager;
import com.landerel.gala.qimo.QimoVideoCallbakInfo;
import com.landerel.gala.util.AudioTrack;
import com.landerel.gala.util.MediaInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * play station sdk 回调处理
 */
@Module(api = ITVCallback.class, value = "TvCallback", process = "ALL", v2 = true)
public class TVCallback extends BaseTvCallbackModule
{
    /**
     * Keys and action value read by extendMethod. The JSON's "action" field selects the command,
     * and "setVideoResLevel" is the only action it acts on. That action reads a "res_level" object
     * and a "res_level_list" array.
     */
    public static final String ACTION_SET_VIDEO_RES_LEVEL = "setVideoResLevel";
    public static final String KEY_RES_LEVEL_LIST = "res_level_list";
    public static final String KEY_RES_LEVEL = "res_level";
    public static final String KEY_ACTION = "action";

    /**
     * Private, so code in this class obtains the shared object through getInstance.
     */
    private TVCallback()
    {
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each building an instance. This relies on
     * sInstance being volatile, so other threads see a fully constructed object.
     */
    public static TVCallback getInstance()
    {
        if (sInstance == null)
        {
            synchronized (TVCallback.class)
            {
                if (sInstance == null)
                {
                    sInstance = new TVCallback();
                }
            }
        }

        return sInstance;
    }

    @Override
    public void setMediaPlay(String session, int position, final String albumId, final String tvId, final String name)
    {
        // Reports a push end with an empty end type. By contrast, setMediaStop passes "stop" and
        // setMediaFinish passes the caller's endType.
        MSPingback.onPushEnd(tvId, session, "", "", "");

        MSLog.log("setMediaPlay session=" + session + ", position=" + position, LogType.MS_TO_PHONE);
        PSCallbackInfoManager.getInstance().setMediaPlay(session, position);
    }

    @Override
    public void setMediaPause(String session, int position)
    {
        MSLog.log("setMediaPause session=" + session + ", position=" + position, LogType.MS_TO_PHONE);
        PSCallbackInfoManager.getInstance().setMediaPause(session, position);
    }

    @Override
    public void setMediaStop(String session, final String tvId)
    {
        MSLog.log("setMediaStop session=" + session, LogType.MS_TO_PHONE);
        // The pingback runs before the null check, so a stop is reported even when session is
        // null.
        MSPingback.onPushEnd(tvId, session, "stop", "", "");
        // A null session skips both the manager call and the session removal, which also keeps
        // session.equals below from running on null.
        if (session != null) {
            PSCallbackInfoManager.getInstance().setMediaStop(session);

            /*
             * remove the session if the local session equals the setMediaStop request session
             */
            if (session.equals(MultiScreenHelper.getInstance().getSession(tvId))) {
                MultiScreenHelper.getInstance().removeSession(tvId);
            }
        }
    }

    @Override
    public void setMediaFinish(String session, final String tvId, final String endType)
    {
        MSLog.log("setMediaFinish session=" + session, LogType.MS_TO_PHONE);
        // The push end is reported only when endType is non-empty, unlike setMediaStop, which
        // always reports.
        if (!StringUtils.isEmpty(endType)) {
            MSPingback.onPushEnd(tvId, session, endType, "", "");
        }
        // Same order as setMediaStop: notify the manager, then drop the local session only if it
        // is the one being finished.
        if (session != null) {
            PSCallbackInfoManager.getInstance().setMediaFinish(session);

            /*
             * remove the session if the local session equals the setMediaFinish request session
             */
            if (session.equals(MultiScreenHelper.getInstance().getSession(tvId))) {
                MultiScreenHelper.getInstance().removeSession(tvId);
            }
        }
    }

    @Override
    public void changeDolby(String session, int position, int state)
    {
        // States 1 to 3 are forwarded unchanged, and the three cases differ only in their log
        // suffix. Any other value, for example 0 or 4, is logged as an error and never reaches the
        // manager.
        switch (state) {
        case 1:
            PSCallbackInfoManager.getInstance().changeDolby(session, position, state);
            MSLog.log("changeDolby session=" + session + ", position=" + position + ", state=" + state + ",lock on.", LogType.MS_TO_PHONE);
            break;
        case 2:
            PSCallbackInfoManager.getInstance().changeDolby(session, position, state);
            MSLog.log("changeDolby session=" + session + ", position=" + position + ", state=" + state + ",lock off.", LogType.MS_TO_PHONE);
            break;
        case 3:
            PSCallbackInfoManager.getInstance().changeDolby(session, position, state);
            MSLog.log("changeDolby session=" + session + ", position=" + position + ", state=" + state + ",Dolby unavailable.", LogType.MS_TO_PHONE);
            break;
        default:
        {
            MSLog.log("changeDolby, position = " + position + ",the numerical value of state is error. ", LogType.MS_TO_PHONE);
            break;
        }
        }
    }

    @Override
    public void changeDuration(String session, int position, int duration)
    {
        // Like most change handlers below, this is a straight pass-through: log, then forward the
        // same arguments to the manager.
        MSLog.log("changeDuration session=" + session + ", position=" + position + ", duration=" + duration, LogType.MS_TO_PHONE);
        PSCallbackInfoManager.getInstance().changeDuration(session, position, duration);
    }

    @Override
    public void changePlayRate(String session, int position, float rate)
    {
        MSLog.log("changeRata session=" + session + ", position=" + position + ", rate=" + rate, LogType.MS_TO_PHONE);
        PSCallbackInfoManager.getInstance().changePlayRate(session, position, rate);
    }

    @Override
    public void changeRes(String session, int position, int res)
    {
        MSLog.log("changeRes session=" + session + ", position=" + position + ", res=" + res, LogType.MS_TO_PHONE);
        PSCallbackInfoManager.getInstance().changeRes(session, position, res);
    }

    @Override
    public void changeResList(String session, int position, int[] resList)
    {
        MSLog.log("changeResList session=" + session + ", position=" + position + ", resList=" + Arrays.toString(resList), LogType.MS_TO_PHONE);
        PSCallbackInfoManager.getInstance().changeResList(session, position, resList);
    }

    @Override
    public void changePurchase(String session, int position, boolean hasBuyPermission, String albumId, String tvId, String epgtype)
    {
        // Delegates to the overload with a null superscript list.
        changePurchase(session, position, hasBuyPermission, albumId, tvId, epgtype, null);
    }

    @Override
    public void changePurchase(String session, int position, boolean hasBuyPermission, String albumId, String tvId, String epgtype, List<String> superscriptList)
    {
        MSLog.log("changePurchase session=" + session + ", position=" + position + ", needPurchase=" + hasBuyPermission, LogType.MS_TO_PHONE);
        // The manager receives only session, position, the permission flag and the superscript
        // list.
        PSCallbackInfoManager.getInstance().changePurchase(session, position, hasBuyPermission, superscriptList);
    }

    @Override
    public void changePosition(String session, int position)
    {
        MSLog.log("changePosition session=" + session + ", position=" + position, LogType.MS_TO_PHONE);
        PSCallbackInfoManager.getInstance().changePosition(session, position);
    }

    @Override
    public void changeDanmakuState(String session, int position, int state)
    {
        MSLog.log("changeDanmakuState session=" + session + ", position=" + position + ", state=" + state, LogType.MS_TO_PHONE);
        PSCallbackInfoManager.getInstance().changeDanmakuState(session, position, state);
    }

    @Override
    public void changeAudioTrack(String session, int position, AudioInfo audioInfo)
    {
        MSLog.log("changeAudioTrack, position = " + position + ", audioInfo = " + audioInfo, LogType.MS_TO_PHONE);

        // A null audio description is logged but dropped, so the manager is not told of any track
        // change.
        if (audioInfo == null) {
            return;
        }

        // Copies the four fields into the AudioTrack constructor in the order language, codec,
        // channel, description.
        AudioTrack audioTrack =
                new AudioTrack(audioInfo.languageId, audioInfo.codeType, audioInfo.channelType, audioInfo.description);
        PSCallbackInfoManager.getInstance().changeAudioTrack(session, position, audioTrack);
    }

    @Override
    public void changeAudioTrackNew(String session, int position, String audioInfo)
    {
        MSLog.log("changeAudioTrackNew session=" + session + ", position=" + position + ", audioInfoJson=" + audioInfo, LogType.MS_TO_PHONE);

        // A null JSON string returns without notifying the manager.
        if (audioInfo == null) {
            return;
        }

        // Any exception while parsing or copying fields, including a null parse result, is caught
        // and logged, and the manager is not called.
        try {
            MultiscreenObjects.AudioInfo audioInfoItem =
                JSON.parseObject(audioInfo, MultiscreenObjects.AudioInfo.class);
            AudioTrack audioTrack =
                new AudioTrack(audioInfoItem.languageId, audioInfoItem.codeType,
                        audioInfoItem.channelType, audioInfoItem.description);
            PSCallbackInfoManager.getInstance().changeAudioTrack(session, position, audioTrack);
        } catch (Exception e) {
            MSLog.log("changeAudioTrackNew, error = " + e.toString(), LogType.MS_TO_PHONE);
        }
    }

    @Override
    public void changeAudioTracks(String session, int position, AudioInfo[] audioInfos)
    {
        MSLog.log("changeAudioTracks, position = " + position + ", audioInfos = " + Arrays.toString(audioInfos), LogType.MS_TO_PHONE);

        // A null array is forwarded as a null track array, unlike changeAudioTrack, which returns
        // early on null.
        AudioTrack[] audioTracks = null;
        if (audioInfos != null) {
            audioTracks = new AudioTrack[audioInfos.length];
            for (int index = 0; index < audioInfos.length; index ++) {
                // A null entry becomes a placeholder AudioTrack(0, 0, 0, "") so that indexes stay
                // aligned. For example, [a, null, b] yields three tracks with the placeholder in
                // the middle.
                if (audioInfos[index] == null) {
                    audioTracks[index] = new AudioTrack(0, 0, 0, "");
                } else {
                    audioTracks[index] = new AudioTrack(audioInfos[index].languageId, audioInfos[index].codeType,
                                                            audioInfos[index].channelType, audioInfos[index].description);
                }
            }
        }

        PSCallbackInfoManager.getInstance().changeAudioTracks(session, position, audioTracks);
    }

    @Override
    public void changeAudioTracksNew(String session, int position, String audioInfos)
    {
        MSLog.log("changeAudioTracksNew session=" + session + ", position=" + position
                + ", audioInfoListJson=" + audioInfos, LogType.MS_TO_PHONE);

        // A null string returns without calling the manager, whereas changeAudioTracks forwards a
        // null array.
        if (audioInfos == null) {
            return;
        }

        try {
            MultiscreenObjects.AudioInfoListPack audioInfoList =
                    JSON.parseObject(audioInfos, MultiscreenObjects.AudioInfoListPack.class);

            // If the parsed pack or its list is null, this throws. The catch below logs it and the
            // manager is not called.
            int infoCount = audioInfoList.audioInfoList.size();
            AudioTrack[] audioTracks = new AudioTrack[infoCount];
            for (int index = 0; index < infoCount; index++) {
                MultiscreenObjects.AudioInfo audioInfoItem =
                        audioInfoList.audioInfoList.get(index);
                if (audioInfoItem == null) {
                    // Same index-preserving placeholder as in changeAudioTracks.
                    audioTracks[index] = new AudioTrack(0, 0, 0, "");
                } else {
                    audioTracks[index] =
                            new AudioTrack(
                                    audioInfoItem.languageId,
                                    audioInfoItem.codeType,
                                    audioInfoItem.channelType,
                                    audioInfoItem.description
                            );
                }
            }
            PSCallbackInfoManager.getInstance().changeAudioTracks(session, position, audioTracks);
        } catch (Exception e) {
            MSLog.log("changeAudioTracksNew, error = " + e.toString(), LogType.MS_TO_PHONE);
        }
    }

    @Override
    public void appendFeatureBitmap(String session, int position, int feature)
    {
        MSLog.log("appendFeatureBitmap session=" + session + ", position=" + position + ", feature=" + feature, LogType.MS_TO_PHONE);
        // 2: dolby, 4: play rate
        switch (feature) {
        case 2:
            PSCallbackInfoManager.getInstance().appendFeatureBitmap(session, position, 2);
            break;
        case 4:
            PSCallbackInfoManager.getInstance().appendFeatureBitmap(session, position, 4);
            break;
        default:
        {
            MSLog.log("appendFeatureBitmap, position = " + position + ", the numerical value of feature is error.", LogType.MS_TO_PHONE);
            break;
        }
        }
    }

    @Override
    public void removeFeatureBitmap(String session, int position, int feature)
    {
        MSLog.log("removeFeatureBitmap session=" + session + ", position=" + position + ", feature=" + feature, LogType.MS_TO_PHONE);
        // 2: dolby, 4: play rate
        switch (feature) {
        case 2:
            PSCallbackInfoManager.getInstance().removeFeatureBitmap(session, position, 2);
            break;
        case 4:
            PSCallbackInfoManager.getInstance().removeFeatureBitmap(session, position, 4);
            break;
        default:
        {
            MSLog.log("removeFeatureBitmap, position = " + position + ", the numerical value of feature is error.", LogType.MS_TO_PHONE);
            break;
        }
        }
    }

    @Override
    public void addDolbyFeatureBitmap(String session, int position)
    {
        MSLog.log("setDolbyFeatureBitmap session=" + session + ", position=" + position, LogType.MS_TO_PHONE);
        // These fixed-feature shortcuts send the same constants as the matching
        // appendFeatureBitmap and removeFeatureBitmap cases. They skip the switch and its error
        // branch.
        PSCallbackInfoManager.getInstance().appendFeatureBitmap(session, position, 2);
    }

    @Override
    public void removeDolbyFeatureBitmap(String session, int position)
    {
        MSLog.log("removeDolbyFeatureBitmap session=" + session + ", position=" + position, LogType.MS_TO_PHONE);
        PSCallbackInfoManager.getInstance().removeFeatureBitmap(session, position, 2);
    }

    @Override
    public void addPlayRateFeatureBitmap(String session, int position)
    {
        MSLog.log("setPlayRateFeatureBitmap session=" + session + ", position=" + position, LogType.MS_TO_PHONE);
        PSCallbackInfoManager.getInstance().appendFeatureBitmap(session, position, 4);
    }

    @Override
    public void removePlayRateFeatureBitmap(String session, int position)
    {
        MSLog.log("removePlayRateFeatureBitmap session=" + session + ", position=" + position, LogType.MS_TO_PHONE);
        PSCallbackInfoManager.getInstance().removeFeatureBitmap(session, position, 4);
    }

    @Override
    public void onSeekFinish()
    {
        // Seek completion carries no session and goes to MultiScreenHelper, not to the manager.
        MultiScreenHelper.getInstance().onSeekFinish();
    }

    @Override
    public void setDeviceName(final String deviceName)
    {
    }

    @Override
    public void stop()
    {
        // Delegates the stop to MultiScreenHelper with no session or manager involvement.
        MultiScreenHelper.getInstance().stop();
    }

    @Override
    public String extendMethod(String session, String json)
    {
        MSLog.log("extendMethod session=" + session + ", extendJson=" + json, LogType.MS_TO_PHONE);
        // A null or empty string skips parsing entirely.
        if (json != null && !json.isEmpty()) {
            try {
                // This substring check is a cheap filter before parsing. Text without "action"
                // anywhere is ignored, but a match anywhere, even inside a value, leads to a full
                // parse.
                if (json.contains(KEY_ACTION)) {
                    JSONObject jsonObject = JSON.parseObject(json);
                    String action = jsonObject.getString(KEY_ACTION);
                    // Actions other than setVideoResLevel are parsed but otherwise ignored. A
                    // handled example is
                    // {"action":"setVideoResLevel","res_level":{...},"res_level_list":[...]}.
                    if (ACTION_SET_VIDEO_RES_LEVEL.equals(action)) {
                        // A missing res_level or res_level_list object throws here. The catch
                        // below logs it, and nothing reaches the manager.
                        QimoVideoCallbakInfo.ResLevel resLevel = jsonObject.getJSONObject(KEY_RES_LEVEL).toJavaObject(QimoVideoCallbakInfo.ResLevel.class);
                        // Each array element is converted to a ResLevelEntry, and the resulting
                        // list goes to the manager with the converted ResLevel.
                        List<QimoVideoCallbakInfo.ResLevelEntry> resLevelList = jsonObject.getJSONArray(KEY_RES_LEVEL_LIST).toJavaList(QimoVideoCallbakInfo.ResLevelEntry.class);
                        PSCallbackInfoManager.getInstance().setVideoResLevel(session, resLevel, resLevelList);
                    }
                }
            } catch (Exception e) {
                MSLog.log("extendMethod error=" + e, LogType.ERROR);
            }
        }
        // The result is null on every path, whether or not an action was handled.
        return null;
    }

    @Override
    public void changeViewList(String session, String viewArrayList, String mvDid, int currentPosition) {
        MSLog.log("changeViewList session="+session+", viewList = "+ viewArrayList+ ", mv_did = "+mvDid, LogType.MS_TO_PHONE);
        // There is no try block here, so malformed view-list JSON throws out to the caller instead
        // of being logged. A null or empty one parses to null and is passed on as null.
        JSONArray jsonArray = JSONArray.parseArray(viewArrayList);
        // The view list is forwarded as a List of String, with currentPosition in the position
        // slot and mvDid passed through.
        PSCallbackInfoManager.getInstance().changeVision(session , currentPosition, jsonArray == null ? null : jsonArray.toJavaList(String.class), mvDid);
    }

    @Override
    public void setAd(String session, String slotType, String adId, String tvId)
    {
        MSLog.log("setAd session=" + session + ", slotType=" + slotType + ", adId=" + adId + ", tunnel=" + tvId, LogType.MS_TO_PHONE);
        // The ad id is stored in the helper before anything is reported.
        MultiScreenHelper.getInstance().setAdId(adId);
        Map<String, String> eventMap = new HashMap<String, String>();
        // The event always records step "3_send_ps_sdk" as success, and it is sent before the
        // manager call, so its outcome does not affect this report.
        eventMap.put("diy_dlna_ad_step", "3_send_ps_sdk");
        eventMap.put("result", "success");
        MSPingback.onPhoneAdCall(eventMap);
        PSCallbackInfoManager.getInstance().setAdState(session, slotType, adId, tvId);
    }

    @Override
    public void setMediaTransition(String albumId, final String tvId, final String name)
    {
        // play transition
        MSLog.log("setMediaTransition albumId=" + albumId + ", tvId=" + tvId + ", name=" + name, LogType.MS_TO_PHONE);
        // Order matters here. The helper is first told of the transition, then its playing media
        // is updated, and only then is the media read back. Reading it earlier would forward the
        // previous media.
        MultiScreenHelper.getInstance().onMediaTransition(tvId);

        /*
         * transition video is updated here
         */
        MultiScreenHelper.getInstance().updatePlayingMedia(albumId, tvId, name);

        MediaInfo mediaInfo = MultiScreenHelper.getInstance().getPlayingMedia();

        PSCallbackInfoManager.getInstance().setMediaTransition(mediaInfo);
    }

    @Override
    public String getValuesByKeys(String keys)
    {
        MSLog.log("TVCallback getValuesByKeys keys=" + keys, LogType.PARAMETER);

        // A null or empty key string returns null without asking the helper.
        if (!TextUtils.isEmpty(keys))
        {
            // Keys are comma-separated, so "a,b" asks for ["a", "b"]. String.split drops trailing
            // empty strings, so "a,b," also gives two keys. Spaces are not trimmed, so "a, b" asks
            // for " b".
            return MultiScreenHelper.getInstance().getValuesByKeys(Arrays.asList(keys.split(",")));
        }

        return null;
    }

    @Override
    public String getPSQrCodeParams()
    {
        // Pure delegation; the helper builds the parameter string.
        return MultiScreenHelper.getInstance().getPSQrCodeParams();
    }

    /**
     * The shared instance, set lazily by getInstance. It is volatile so the double-checked locking
     * publishes it correctly across threads.
     */
    private static volatile TVCallback sInstance;
}
