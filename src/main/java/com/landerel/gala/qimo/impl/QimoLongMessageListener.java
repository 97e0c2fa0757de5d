/*
 * Parses a phone's long-message JSON with fastjson and passes its control name to the listener
 * through execute. It then appends a result envelope to the caller's StringBuffer. Push controls
 * first register the media with PSResourceManager and fill its callback info before the listener
 * hears of it. Any exception, including an unknown control, becomes a reply with result "false"
 * and the exception text as msg.
 */
package com.landerel.gala.qimo.impl;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landerel.gala.PSCallbackInfoManager;
import com.landerel.gala.PSMessageListener;
import com.landerel.gala.PSResourceManager;
import com.landerel.gala.qimo.QimoExecutionResult;
import com.landerel.gala.util.AudioTrack;
import com.landerel.gala.util.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries out a phone's long message, {"type":"control","control":NAME,"value":{...}}, on the
 * listener and writes the reply, {"control":NAME,"type":"result","version":"reserved",
 * "value":{"result":"true"|"false",...}}; phone_sync is answered with the sync message itself.
 */
public class QimoLongMessageListener {
    private static final String TAG = "QimoLongMessage";
    /**
     * The fixed phone_sync reply used when PSCallbackInfoManager has no sync text to give.
     */
    private static final String NO_MEDIA_SYNC = "{\"type\":\"sync\",\"control\":\"play\",\"version\":\"reserved\",\"value\":{\"play_state\":3}}";

    private final PSMessageListener mListener;

    public QimoLongMessageListener(PSMessageListener listener) {
        mListener = listener;
    }

    public void onReceiveSendMessage(int instanceId, String json, StringBuffer reply) {
        // Stays "unknown" when parsing fails before control is read, so even malformed JSON gets a
        // well-formed envelope.
        String control = "unknown";
        // An ordered JSONObject keeps insertion order. Query keys put by execute therefore come
        // before result, e.g. getposition gives {"position":N,"result":"true"}.
        JSONObject value = new JSONObject(true);
        try {
            JSONObject request = JSON.parseObject(json);
            control = request.getString("control");
            JSONObject params = request.getJSONObject("value");
            // phone_sync returns early, so its reply is the raw sync message with no result
            // envelope. If getPhoneInfo returned null, isEmpty would throw before anything is
            // appended, and the catch would write a "false" envelope instead.
            if ("phone_sync".equals(control)) {
                String sync = PSCallbackInfoManager.getInstance().getPhoneInfo(mListener.onGetPosition());
                reply.append(sync.isEmpty() ? NO_MEDIA_SYNC : sync);
                return;
            }
            // A missing value object becomes an empty JSONObject, so execute never sees null
            // params; for pushvideo that empty object means onStart(null).
            Object result = execute(control, params == null ? new JSONObject() : params, value);
            if (result instanceof QimoExecutionResult) {
                QimoExecutionResult execution = (QimoExecutionResult) result;
                value.put("result", String.valueOf(execution.result));
                if (execution.msg != null) {
                    value.put("msg", execution.msg);
                }
                if (execution.errcode != null) {
                    value.put("errcode", execution.errcode);
                }
            } else {
                // Null, from controls that give no answer, and TRUE both become "true"; only an
                // explicit Boolean.FALSE gives "false".
                value.put("result", String.valueOf(!Boolean.FALSE.equals(result)));
            }
        } catch (Exception e) {
            Log.w(TAG, "message " + instanceId + " failed: " + json, e);
            // Clearing drops anything execute had already put, such as a position, so a failed
            // reply holds only result and msg.
            value.clear();
            value.put("result", "false");
            value.put("msg", e.toString());
        }
        JSONObject answer = new JSONObject(true);
        answer.put("control", control);
        answer.put("type", "result");
        answer.put("version", "reserved");
        answer.put("value", value);
        reply.append(answer.toJSONString());
    }

    /**
     * Returns the listener's answer (a Boolean or a QimoExecutionResult), or null where it gives
     * none; puts what a query answers into reply.
     */
    private Object execute(String control, JSONObject params, JSONObject reply) throws Exception {
        // String.valueOf turns a missing control into "null", which falls to default and throws
        // IllegalArgumentException instead of a switch NullPointerException.
        switch (String.valueOf(control)) {
            case "pushvideo": {
                if (params.isEmpty()) {
                    return mListener.onStart(null);
                }
                // The resource is added and made active, and its callback info gets the video
                // fields, all before onStart. The player is therefore started on a session that is
                // already active and described.
                MediaInfo media = toMediaInfo(params);
                PSResourceManager.getInstance().addResource(media);
                PSResourceManager.getInstance().setActiveSession(media.session);
                PSResourceManager.getInstance().getVideoCallbackInfo(media.session).setVideoInfo(media);
                return mListener.onStart(media);
            }
            case "pushlist": {
                JSONArray list = params.getJSONArray("list");
                List<MediaInfo> medias = new ArrayList<>();
                // A missing list gives an empty media list that is still passed on, and a missing
                // index reads as 0 through getIntValue.
                for (int i = 0; list != null && i < list.size(); i++) {
                    medias.add(toMediaInfo(list.getJSONObject(i)));
                }
                return mListener.onSetPlayList(medias, params.getIntValue("index"));
            }
            case "stop":
                mListener.onStop();
                return null;
            case "pause":
                mListener.onPause();
                return null;
            case "resume":
                mListener.onResume();
                return null;
            case "seek":
                mListener.onSeekTo(params.getIntValue("position"));
                return null;
            case "getposition":
                reply.put("position", mListener.onGetPosition());
                return null;
            case "getduration":
                reply.put("duration", mListener.onGetDuration());
                return null;
            case "setres":
                return mListener.onSetRes(params.getString("res"), params.getString("res_level"));
            case "setaudiotrack":
                return mListener.onSetAudioTrack(new AudioTrack(params.getIntValue("lang"), params.getIntValue("type"),
                        params.getIntValue("channel_type"), params.getString("description")));
            case "setdanmaku":
                return mListener.onSetDanmaku(params.getBooleanValue("enable"));
            case "setdolby":
                return mListener.onSetDolby(params.getBooleanValue("enable"));
            case "setdanmakuconfig":
                return mListener.onChangeDanmakuConfig(params.getJSONObject("config"));
            case "getdanmakuconfig":
                reply.put("config", mListener.onGetDanmakuConfig());
                return null;
            case "setrate":
                mListener.onSetPlayRate(params.getFloatValue("rate"));
                return null;
            case "setplaymode":
                return mListener.onSetPlayMode(params.getIntValue("mode"));
            case "feedback":
                return mListener.onFeedback(params.getString("info"));
            case "changevision":
                return mListener.controlCommand("onChangeVision", params.getString("vision_id"));
            // Throwing here sends the catch a message naming the control, which the phone then
            // gets as msg with result "false".
            default:
                throw new IllegalArgumentException("unknown control " + control);
        }
    }

    /**
     * A phone's video: its session gets the "gala_" prefix, media_type defaults to 1 (video).
     */
    private static MediaInfo toMediaInfo(JSONObject video) {
        MediaInfo media = new MediaInfo();
        media.videoInfo = video.toJavaObject(MediaInfo.VideoInfo.class);
        // media_type defaults to 1 only when the key is absent; a present key is read as an int.
        media.mediaType = video.containsKey("media_type") ? video.getIntValue("media_type") : 1;
        // A phone session "abc" becomes "gala_abc"; if the phone sent no session, the key becomes
        // "gala_null".
        media.session = "gala_" + media.videoInfo.session;
        return media;
    }
}
