/*
 * Converts a MediaInfo.VideoInfo and a session string into a new BasePushVideo. Most fields are
 * copied across directly. history and timestamp are turned into strings, and videoSource is
 * derived from the uri through PSServiceManager. A further group of fields is gathered into the
 * nested ExtendJson and serialized with fastjson into the single extendJson string. build never
 * reads or changes the instance it is called on, and each call returns a fresh object.
 */
package com.norlelor.video.app.multiscreen.model;

import com.alibaba.fastjson.JSON;
import com.norlelor.video.lib.framework.core.utils.LogUtils;
import com.norlelor.video.lib.share.push.multiscreen.api.BasePushVideo;
import com.landerel.gala.PSServiceManager;
import com.landerel.gala.util.MediaInfo;

import java.io.Serializable;

public class PushVideo extends BasePushVideo {

    private static final long serialVersionUID = 1L;

    /**
     * The session argument goes to bpv.session, while videoInfo.session goes into
     * ExtendJson.session, so the two values can differ.
     */
    public BasePushVideo build(MediaInfo.VideoInfo videoInfo, String session) {
        BasePushVideo bpv = new BasePushVideo();
        bpv.aid = videoInfo.albumId;
        bpv.tvid = videoInfo.tvId;
        bpv.collection_id = videoInfo.collection_id;
        bpv.channel_id = videoInfo.cid;
        bpv.res = videoInfo.res;
        bpv.boss = videoInfo.boss;
        bpv.ctype = videoInfo.ctype;
        bpv.title = videoInfo.name;
        bpv.history = String.valueOf(videoInfo.history);
        bpv.open_for_oversea = videoInfo.open_for_oversea;
        bpv.platform = videoInfo.platform;
        bpv.auth = videoInfo.landerelAuth;
        bpv.timestamp = String.valueOf(videoInfo.timestamp);
        bpv.v = videoInfo.v;
        bpv.uri = videoInfo.uri;
        bpv.session = session;
        // This must stay after bpv.uri is assigned, since the source is looked up from that uri.
        bpv.videoSource = PSServiceManager.getVideoSource(bpv.uri);
        bpv.mbversion = videoInfo.mbversion;
        bpv.mv_is_mix = videoInfo.mv_is_mix;
        bpv.mv_vision_id = videoInfo.mv_vision_id;
        bpv.platform_code = videoInfo.platform_code;
        bpv.agent_type = videoInfo.agent_type;
        // If building or serializing the extra fields throws, the exception is dropped and
        // extendJson keeps its inherited default, but the rest of the object is still logged and
        // returned.
        try {
            ExtendJson extendJson = new ExtendJson();
            extendJson.res_level_enable = videoInfo.res_level_enable;
            extendJson.res_level_extend_audioType = videoInfo.res_level_extend_audioType;
            extendJson.res_level_extend_bid = videoInfo.res_level_extend_bid;
            extendJson.res_level_extend_dynamicRange = videoInfo.res_level_extend_dynamicRange;
            extendJson.res_level_level = videoInfo.res_level_level;
            extendJson.p1 = videoInfo.platform_1;
            extendJson.session = videoInfo.session;
            // The video's uuid is carried under the JSON name key.
            extendJson.key = videoInfo.uuid;
            extendJson.mv_charge_enable = videoInfo.mv_charge_enable;
            extendJson.danmaku = videoInfo.danmaku;
            extendJson.playRate = videoInfo.playRate;
            extendJson.dolby = videoInfo.dolby;
            extendJson.ad_support = videoInfo.ad_support;
            bpv.extendJson = JSON.toJSONString(extendJson);
        } catch (Exception e) {
        }

        LogUtils.i("PushVideo", "PushVideo:", bpv);

        return bpv;
    }

    /**
     * Holds the fields that travel as one JSON string rather than as separate BasePushVideo
     * fields, and its public field names become the JSON keys.
     */
    public static class ExtendJson implements Serializable {

        private static final long serialVersionUID = 1L;

        public String res_level_enable;
        public String res_level_level;
        public String res_level_extend_bid;
        public String res_level_extend_dynamicRange;
        public String res_level_extend_audioType;
        public String p1;
        public String session;
        public String key;
        public String mv_charge_enable;
        public int danmaku;
        public float playRate;
        public int dolby;
        public boolean ad_support;

        /**
         * String fields start as empty strings, but build overwrites every one, so a null in
         * VideoInfo still ends up null; mv_charge_enable has no default.
         */
        public ExtendJson() {
            res_level_enable = "";
            res_level_level = "";
            res_level_extend_bid = "";
            res_level_extend_dynamicRange = "";
            res_level_extend_audioType = "";
            p1 = "";
            session = "";
            key = "";
        }
    }
}
