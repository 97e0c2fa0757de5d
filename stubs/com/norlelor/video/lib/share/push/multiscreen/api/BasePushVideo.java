// Stand-in for the TV host app's pushed video, as its player module receives it.
package com.norlelor.video.lib.share.push.multiscreen.api;

import java.io.Serializable;

public class BasePushVideo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String aid;
    public String tvid;
    public String collection_id;
    public String channel_id;
    public String res;
    public String boss;
    public String ctype;
    public String title;
    public String history;
    public String open_for_oversea;
    public String platform;
    public String auth;
    public String timestamp;
    public String v;
    public String uri;
    public String session;
    public String videoSource;
    public String mbversion;
    public String mv_is_mix;
    public String mv_vision_id;
    public String platform_code;
    public String agent_type;
    public String extendJson;

    @Override
    public String toString() {
        return "BasePushVideo{aid=" + aid + ", tvid=" + tvid + ", title=" + title + ", uri=" + uri
                + ", session=" + session + ", videoSource=" + videoSource + ", extendJson=" + extendJson + "}";
    }
}
