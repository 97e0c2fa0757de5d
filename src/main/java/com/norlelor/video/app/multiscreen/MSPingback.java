/*
 * Builds pingback maps for push-screen events and hands them to the IPhoneAction module obtained
 * through MMHelper. Push, push-end and DLNA events are each sent twice: once with level 1 keys and
 * once with level 2, where the same values go under different key names. Push-end reports are
 * paired with push reports through MultiScreenHelper's pingbackSe list, and the DLNA-start report
 * is gated by its pingbackFlag, so these depend on that singleton's shared state. QoS maps coming
 * from MSHelper's callback are forced to level 2 and type 9.
 */
package com.norlelor.video.app.multiscreen;

import android.text.TextUtils;

import com.norlelor.video.app.multiscreen.util.ContextProfile;
import com.norlelor.video.app.multiscreen.util.MMHelper;
import com.norlelor.video.app.multiscreen.util.RunningState;
import com.norlelor.video.lib.framework.core.utils.LogUtils;
import com.norlelor.video.lib.framework.core.utils.ProcessHelper;
import com.norlelor.video.lib.share.push.multiscreen.api.IPhoneAction;
import com.landerel.gala.util.MediaInfo;

import java.util.HashMap;
import java.util.Map;

public class MSPingback {
    /**
     * Every map carries this key with LEVEL_1 or LEVEL_2, so each event can be sent once per
     * level.
     */
    private static final String LEVEL_KEY = "pingbackLevel";
    private static final String LEVEL_1 = "1";
    private static final String LEVEL_2 = "2";

    /**
     * Recording e first is what lets a later onPushEnd with the same e be reported. The level 1
     * map uses tv_id, e and processid; the level 2 map carries the same values as r, ve and
     * process.
     */
    public static void onPushVideo(String currentPlayId, String e, String processId) {
        MultiScreenHelper.getInstance().pingbackSe.add(e);

        Map<String, String> map1 = new HashMap<>();
        map1.put("t", "11");
        map1.put("ct", "dlna_push");
        map1.put("tv_id", currentPlayId);
        map1.put("e", e);
        map1.put("processid", processId);
        map1.put(LEVEL_KEY, LEVEL_1);
        MMHelper.getModule(true, IPhoneAction.class).sendPingback(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("t", "11");
        map2.put("ct", "dlna_push");
        map2.put("r", currentPlayId);
        map2.put("ve", e);
        map2.put("process", processId);
        map2.put(LEVEL_KEY, LEVEL_2);
        MMHelper.getModule(true, IPhoneAction.class).sendPingback(map2);
    }

    /**
     * Sends only if onPushVideo recorded this e, and removes one occurrence, so each recorded push
     * allows exactly one end report. For example, a second onPushEnd("x") after a single
     * onPushVideo("x") sends nothing. The level 2 map renames st to diy_scode and errdetail to
     * err_msg.
     */
    public static void onPushEnd(String currentPlayId, String e, String st, String errdetail, String processId) {
        if (!MultiScreenHelper.getInstance().pingbackSe.contains(e)) {
            return;
        }
        MultiScreenHelper.getInstance().pingbackSe.remove(e);

        Map<String, String> map1 = new HashMap<>();
        map1.put("t", "11");
        map1.put("ct", "dlna_pushd");
        map1.put("tv_id", currentPlayId);
        map1.put("e", e);
        map1.put("processid", processId);
        map1.put("st", st);
        map1.put("errdetail", errdetail);
        map1.put(LEVEL_KEY, LEVEL_1);
        MMHelper.getModule(true, IPhoneAction.class).sendPingback(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("t", "11");
        map2.put("ct", "dlna_pushd");
        map2.put("r", currentPlayId);
        map2.put("ve", e);
        map2.put("process", processId);
        map2.put("diy_scode", st);
        map2.put("err_msg", errdetail);
        map2.put(LEVEL_KEY, LEVEL_2);
        MMHelper.getModule(true, IPhoneAction.class).sendPingback(map2);
    }

    /**
     * With isStart true, it sends only when pingbackFlag was armed by MultiScreenHelper.startAsync
     * and then disarms it, so there is one start report per start. With isStart false it always
     * sends. State "0" means start and "3" means the other case, in both the st and diy_dlnastate
     * keys.
     */
    public static void onDlnaStart(boolean isStart) {
        if (isStart) {
            if (!MultiScreenHelper.getInstance().pingbackFlag) {
                return;
            }
            MultiScreenHelper.getInstance().pingbackFlag = false;
        }

        HashMap<String, String> map1 = new HashMap<>();
        map1.put("t", "11");
        map1.put("ct", "dlna_end");
        map1.put("st", isStart ? "0" : "3");
        map1.put("processid", ProcessHelper.getCurrentProcessName(ContextProfile.get().getContext()));
        map1.put(LEVEL_KEY, LEVEL_1);
        MMHelper.getModule(true, IPhoneAction.class).sendPingback(map1);

        HashMap<String, String> map2 = new HashMap<>();
        map2.put("t", "11");
        map2.put("ct", "dlna_end");
        map2.put("diy_dlnastate", isStart ? "0" : "3");
        map2.put("process", ProcessHelper.getCurrentProcessName(ContextProfile.get().getContext()));
        map2.put(LEVEL_KEY, LEVEL_2);
        MMHelper.getModule(true, IPhoneAction.class).sendPingback(map2);
    }

    /**
     * Needs both diy_dlna_ad_step and result; otherwise it only logs. Fields are added into the
     * caller's map in place. With no playing media, aid and r are "" and the session becomes the
     * push session plus "_"; for example, push "p1" and playing "s2" give "p1_s2". diy_cont_play
     * is the negation of isFirstPlayOnPush.
     */
    public static void onPhoneAdCall(Map<String, String> params) {
        if (params != null && params.containsKey("diy_dlna_ad_step") && params.containsKey("result")) {
            MediaInfo mediaInfo = MultiScreenHelper.getInstance().getPlayingMedia();
            String aid = mediaInfo != null && mediaInfo.videoInfo != null ? mediaInfo.videoInfo.albumId : "";
            String r = mediaInfo != null && mediaInfo.videoInfo != null ? mediaInfo.videoInfo.tvId : "";
            String playingSessionId = mediaInfo != null && mediaInfo.videoInfo != null ? mediaInfo.videoInfo.session : "";
            String pushSessionId = MultiScreenHelper.getInstance().getSession();
            params.put("ct", "dlna_phone_ad");
            params.put("aid", aid);
            params.put("r", r);
            params.put("diy_dlna_serv_conn", String.valueOf(RunningState.isPhoneConnected));
            params.put("diy_dlna_session", pushSessionId + "_" + playingSessionId);
            params.put("diy_adid", MultiScreenHelper.getInstance().getAdId());
            params.put("diy_cont_play", String.valueOf(!MultiScreenHelper.getInstance().isFirstPlayOnPush()));
            sendQosPingBack(params);
            return;
        }
        LogUtils.e("MSPingback", "onPhoneAdCall params is invalid: ", params);
    }

    /**
     * Rejects null maps or a missing or empty ct. Otherwise it overwrites pingbackLevel and t in
     * the given map, so any values the caller put there are replaced before sending.
     */
    public static void sendQosPingBack(Map<String, String> pingbackMap) {
        if (pingbackMap == null || !pingbackMap.containsKey("ct") || TextUtils.isEmpty(pingbackMap.get("ct"))) {
            LogUtils.e("MSPingback", "sendQosPingBack params is invalid: ", pingbackMap);
            return;
        }
        pingbackMap.put(LEVEL_KEY, LEVEL_2);
        pingbackMap.put("t", "9");
        LogUtils.i("MSPingback", "sendQosPingBack params=", pingbackMap);
        MMHelper.getModule(true, IPhoneAction.class).sendPingback(pingbackMap);
    }
}
