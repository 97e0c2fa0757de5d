/*
 * Acts as the process-wide entry point for the push-screen feature: a lazily created singleton
 * that owns one MSHelper and a NetworkReceiver wired to it. The expected order is init, which
 * registers the receiver and hands the parsed JSON config to MSHelper, then startAsync, and stop
 * to tear down. startAsync and stop toggle mIsStart, so a second start is refused until a stop.
 * The class also holds shared playback state that MSPingback reads: push sessions by tvId, the
 * playing media and play list, the ad id and first-play tracking. It also builds JSON strings for
 * key lookups and QR-code parameters.
 */
package com.norlelor.video.app.multiscreen;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import android.util.Base64;
import com.norlelor.video.app.multiscreen.model.PSConfig;
import com.norlelor.video.app.multiscreen.util.MSLog;
import com.norlelor.video.app.multiscreen.util.RunningState;
import com.norlelor.video.app.multiscreen.util.SeekCounter;
import com.norlelor.video.lib.framework.core.privacy.PrivacyTVApi;
import com.norlelor.video.lib.framework.core.utils.DeviceUtils;
import com.norlelor.video.lib.share.ifmanager.GetInterfaceTools;
import com.landerel.gala.util.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiScreenHelper {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partially
     * constructed instance.
     */
    private static volatile MultiScreenHelper sInstance;
    private MSHelper mGalaDlna;
    private boolean mIsStart = false;
    private String session = "";
    private MediaInfo playingMedia = null;
    private List<MediaInfo> playList = null;
    /**
     * Written by MSPingback: onPushVideo adds and onPushEnd removes, pairing each push with at
     * most one end report.
     */
    public List<String> pingbackSe = new ArrayList<>();
    /**
     * Armed by startAsync and consumed by MSPingback.onDlnaStart(true), which limits start reports
     * to one per start.
     */
    public boolean pingbackFlag = false;
    private String mAdId;
    // 是否为push后的首次播放
    private boolean mIsFirstPlayOnPush;
    // push视频是否已开始播放
    private boolean mIsPushedTvIdPlayed;
    // push视频tvId
    private String mPushedTvId;

    /**
     * Serialized to JSON for the ssdp field of getPSQrCodeParams; null gives an empty string.
     */
    private Map<String, String> mSsdpHeaderMap;

    private NetworkReceiver mNetworkReceiver;

    /**
     * Maps each tvId to its push session, while session holds only the most recent one.
     */
    private Map<String, String> sessions = new HashMap<>();

    /**
     * Constructing MSHelper starts its worker thread, so the first getInstance call also starts
     * that thread.
     */
    private MultiScreenHelper() {
        mGalaDlna = new MSHelper();
        mNetworkReceiver = new NetworkReceiver(mGalaDlna);
    }

    /**
     * Only the first caller that finds sInstance null inside the lock creates it. Every call logs
     * the instance hash.
     */
    public static MultiScreenHelper getInstance() {
        if (sInstance == null) {
            synchronized (MultiScreenHelper.class) {
                if (sInstance == null) {
                    sInstance = new MultiScreenHelper();
                }
            }
        }
        MSLog.log("MultiScreenHelper getInstance() code=" + sInstance.hashCode(), MSLog.LogType.BASE);
        return sInstance;
    }


    /**
     * 手动启动Multiscreen服务.
     */
    public boolean startAsync() {
        // Returns false while already started. Otherwise it arms pingbackFlag for the next
        // onDlnaStart(true), posts the start and marks the helper started, even though MSHelper
        // may still drop the request, for example when no name has been set.
        if (mIsStart) {
            MSLog.log("MultiScreenHelper startAsync() already started", MSLog.LogType.BASE);
            return false;
        }
        pingbackFlag = true;
        mGalaDlna.startAsync();
        mIsStart = true;
        return true;
    }


    /**
     * 初始化服务
     *
     * @param context Context
     * @param config  配置信息
     * @return context为空时返回false,否则返回true
     */
    public boolean init(Context context, String config) {
        // A null context fails before the receiver is registered.
        if (context == null) {
            MSLog.log("MultiScreenHelper init() context==null", MSLog.LogType.BASE);
            return false;
        }
        // The receiver is registered even if config parsing then fails. A parse failure is only
        // logged and init still returns true, leaving MSHelper without a config, so its initServer
        // skips service setup.
        mNetworkReceiver.register(context);
        MSLog.log("MultiScreenHelper init() config=" + config, MSLog.LogType.BASE);
        try {
            PSConfig psi = JSON.parseObject(config, PSConfig.class);
            mGalaDlna.setServiceConfig(psi);
        } catch (Exception e) {
            MSLog.log("MultiScreenHelper, init() " + e.toString(), MSLog.LogType.BASE);
        }
        return true;
    }


    /**
     * 停止Multiscreen服务
     *
     * @return 始终返回true
     */
    public boolean stop() {
        // Clearing mIsStart lets a later startAsync go through again.
        MSLog.log("MultiScreenHelper stop() ", MSLog.LogType.BASE);
        mGalaDlna.stop();
        mNetworkReceiver.unregister();
        mIsStart = false;
        return true;
    }


    /***
     * 设置dlna 日志开关
     *
     * @param enabled true为打开调试日志,false则关闭
     */
    public void setDlnaLogEnabled(boolean enabled) {
        MSLog.setDlnaLogEnabled(enabled);
    }

    /**
     * Reflects only the startAsync and stop calls on this object, not whether the service is
     * actually running.
     */
    public boolean isStartDlnaServer() {
        return mIsStart;
    }


    public void onSeekFinish() {
        SeekCounter.getSeekCounter().finishSeek();
    }

    /**
     * Resets mIsPushedTvIdPlayed, so the next onMediaTransition to this tvId counts as the first
     * play after the push. The session is kept both as the latest session and in the per-tvId map.
     */
    protected void setSession(String tvid, String session) {
        MSLog.log("MultiScreenHelper setSession()  tvid=" + tvid + ", session=" + session, MSLog.LogType.BASE);
        mPushedTvId = tvid;
        mIsPushedTvIdPlayed = false;
        this.session = session;
        sessions.put(tvid, session);
    }

    public String getSession() {
        return session;
    }

    /**
     * Returns null when no session was stored for tvid.
     */
    protected String getSession(String tvid) {
        return sessions.get(tvid);
    }

    protected void removeSession(String tvid) {
        sessions.remove(tvid);
    }

    protected void setPlayingMedia(MediaInfo mi) {
        playingMedia = mi;
    }

    protected MediaInfo getPlayingMedia() {
        return playingMedia;
    }

    protected void setPlayList(List<MediaInfo> playList) {
        this.playList = playList;
    }

    protected List<MediaInfo> getPlaylist() {
        return playList;
    }


    /**
     * Returns true only when the playing media has a non-null tvId that differs from the given
     * one. The first play-list entry with a matching tvId supplies tvId, albumId, name and boss;
     * if none matches, the given values are used and boss is left alone. For example, playing "A"
     * with tvId "B" in the list copies B's fields. A missing media, a null argument, a null
     * current tvId or an unchanged tvId all return false.
     */
    protected boolean updatePlayingMedia(String albumId, String tvId, String videoName) {
        if (null != playingMedia && null != playingMedia.videoInfo) {
            if (albumId == null || tvId == null || videoName == null)
                return false;

            boolean updateInfoSucc = false;
            if (playingMedia.videoInfo.tvId != null) {
                if (!playingMedia.videoInfo.tvId.equals(tvId)) {
                    if (playList != null && playList.size() > 0) {
                        for (int i = 0; i < playList.size(); i++) {
                            // An entry whose videoInfo or tvId is null throws here; it is logged
                            // and skipped so the search continues.
                            try {
                                if (playList.get(i).videoInfo.tvId.equals(tvId)) {
                                    playingMedia.videoInfo.tvId = playList.get(i).videoInfo.tvId;
                                    playingMedia.videoInfo.albumId = playList.get(i).videoInfo.albumId;
                                    playingMedia.videoInfo.name = playList.get(i).videoInfo.name;
                                    playingMedia.videoInfo.boss = playList.get(i).videoInfo.boss;
                                    updateInfoSucc = true;
                                    break;
                                }
                            } catch (Exception e) {
                                MSLog.log("MultiScreenHelper, updatePlayingMedia() " + e.toString(), MSLog.LogType.BASE);
                                continue;
                            }
                        }
                    }

                    if (!updateInfoSucc) {
                        playingMedia.videoInfo.tvId = tvId;
                        playingMedia.videoInfo.albumId = albumId;
                        playingMedia.videoInfo.name = videoName;
                    }
                    return true;
                }
            }
        } else {
            MSLog.log("MultiScreenHelper updatePlayingMedia() current media is null", MSLog.LogType.BASE);
        }
        return false;
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }

    public String getAdId() {
        return mAdId;
    }

    /**
     * tv切换新视频时调用
     *
     * @param tvid 新视频的tvId
     */
    public void onMediaTransition(String tvid) {
        // Only the first transition to the pushed tvId after setSession sets the first-play flag;
        // every other transition clears it. For example, after setSession("A"), moving to "A"
        // gives true and moving to "A" again gives false.
        MSLog.log("MultiScreenHelper onMediaTransition() tvId=" + tvid
                + ", mPushedTvId=" + mPushedTvId
                + ", mIsPushedTvIdPlayed=" + mIsPushedTvIdPlayed, MSLog.LogType.BASE);
        if (TextUtils.equals(tvid, mPushedTvId)
                && !mIsPushedTvIdPlayed) {
            mIsPushedTvIdPlayed = true;
            mIsFirstPlayOnPush = true;
        } else {
            mIsFirstPlayOnPush = false;
        }
    }

    public boolean isFirstPlayOnPush() {
        return mIsFirstPlayOnPush;
    }

    /**
     * Only isDlnaConnected and phoneSession are recognized; any other key maps to "". For example,
     * ["isDlnaConnected", "x"] gives isDlnaConnected as "true" or "false" and x as "".
     */
    public String getValuesByKeys(List<String> keys) {
        JSONObject jsonObject = new JSONObject();
        for (String key : keys) {
            if (TextUtils.equals(key, "isDlnaConnected")) {
                jsonObject.put(key, String.valueOf(RunningState.isPhoneConnected));
            } else if (TextUtils.equals(key, "phoneSession")) {
                String value = "";
                if (playingMedia != null && playingMedia.videoInfo != null) {
                    value = playingMedia.videoInfo.session;
                }
                jsonObject.put(key, value);
            } else {
                jsonObject.put(key, "");
            }
        }
        String jsonString = jsonObject.toJSONString();
        MSLog.log("MultiScreenHelper getValuesByKeys() jsonString=" + jsonString, MSLog.LogType.BASE);
        return jsonString;
    }

    /**
     * qrv is fixed at "1". Each other value is Base64 of its UTF-8 text, and null or empty sources
     * become "".
     */
    public String getPSQrCodeParams() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("qrv", "1");
        jsonObject.put("d", base64Encode(DeviceUtils.getDeviceId()));
        jsonObject.put("u", base64Encode(GetInterfaceTools.getIGalaAccountManager().getUID()));
        jsonObject.put("w", base64Encode(PrivacyTVApi.Companion.getInstance().getSSID()));
        jsonObject.put("ssdp", base64Encode(getSsdpHeaderJson()));
        String jsonString = jsonObject.toJSONString();
        MSLog.log("MultiScreenHelper getPSQrCodeParams() jsonString=" + jsonString, MSLog.LogType.BASE);
        return jsonString;
    }

    /**
     * NO_WRAP keeps the output on one line; "ab" becomes "YWI=". If encoding throws, the original
     * text is returned unchanged.
     */
    private String base64Encode(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        String result = data;
        try {
            result = Base64.encodeToString(data.getBytes("utf-8"), Base64.NO_WRAP).trim();
        } catch (Exception ex) {
            MSLog.log("MultiScreenHelper base64Encode() error=" + ex.toString(), MSLog.LogType.BASE);
        }
        return result;
    }

    public void setSsdpHeaderMap(Map<String, String> ssdpMap) {
        mSsdpHeaderMap = ssdpMap;
    }

    /**
     * Returns "" when no SSDP headers have been set, otherwise the map as a JSON object string.
     */
    private String getSsdpHeaderJson() {
        String result = "";
        if (mSsdpHeaderMap != null) {
            result = JSON.toJSONString(mSsdpHeaderMap);
        }
        MSLog.log("MultiScreenHelper getSsdpHeaderJson() json=" + result, MSLog.LogType.BASE);
        return result;
    }
}
