package com.landerel.gala.util;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A pushed media. session is the SDK's own key ("gala_" + the phone's session for Qimo pushes);
 * videoInfo holds what the phone sent.
 */
public class MediaInfo {
    public String session;
    public int mediaType; // 1 video, 2 audio, 3 picture, 4 mirror
    public VideoInfo videoInfo;

    public static class AudioInfo {
    }

    /**
     * Read from the phone's JSON: aid, tvid and key are albumId, tvId and uuid; every other field
     * under its own name.
     */
    public static class VideoInfo {
        @JSONField(name = "aid")
        public String albumId;
        @JSONField(name = "tvid")
        public String tvId;
        @JSONField(name = "key")
        public String uuid;
        public String session;
        public String name;
        public String uri;
        public String collection_id;
        public String cid;
        public String res;
        public String boss;
        public String ctype;
        public long history;
        public String open_for_oversea;
        public String platform;
        public String landerelAuth;
        public long timestamp;
        public String v;
        public String mbversion;
        public String mv_is_mix;
        public String mv_vision_id;
        public String platform_code;
        public String agent_type;
        public String res_level_enable;
        public String res_level_level;
        public String res_level_extend_bid;
        public String res_level_extend_dynamicRange;
        public String res_level_extend_audioType;
        public String platform_1;
        public String mv_charge_enable;
        public int danmaku;
        public float playRate;
        public int dolby;
        public boolean ad_support;

        @Override
        public String toString() {
            return "VideoInfo{aid=" + albumId + ", tvid=" + tvId + ", name=" + name + ", uri=" + uri
                    + ", session=" + session + "}";
        }
    }
}
