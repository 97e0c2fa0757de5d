/*
 * Keeps one mutable Value per media and builds Gson-ready messages from it. Every setter writes
 * under the object lock and returns this, so calls can be chained. The fields are wrapper or
 * reference types, which is why an unset one stays null. getMobileCallbakInfo wraps the live
 * Value, while getLandeRelCallbackInfo copies six fields into a new object.
 */
package com.landerel.gala.qimo;

import com.google.gson.annotations.SerializedName;
import com.landerel.gala.util.MediaInfo;

import java.util.List;
import java.util.Map;

/**
 * The state of one pushed media as phones and the connector app see it. Each setter records its
 * values and returns this; the two get* build the sync messages Gson writes, leaving out what was
 * never set.
 */
public class QimoVideoCallbakInfo {

    /**
     * The one Value that every setter writes and both getters read. It is never replaced, so
     * earlier values stay until overwritten: a music push after a video keeps the video's albumId
     * and videoId, because setMusicInfo only writes session and title.
     */
    private final Value mValue = new Value();

    public static class ResLevel {
        public String level;
        public Map<String, String> extend;
    }

    public static class ResLevelEntry extends ResLevel {
    }

    /**
     * The envelope for both messages. type, control and version always keep these defaults, and
     * only value changes, giving
     * {"type":"sync","control":"play","version":"reserved","value":{...}}.
     */
    static class Message {
        String type = "sync";
        String control = "play";
        String version = "reserved";
        Object value;

        Message(Object value) {
            this.value = value;
        }
    }

    /**
     * The fields the connector app receives. SerializedName sets the snake_case keys, so playState
     * is written as play_state and albumId as album_id.
     */
    static class LandeRelValue {
        @SerializedName("play_state") Integer playState;
        Integer position;
        @SerializedName("album_id") String albumId;
        @SerializedName("video_id") String videoId;
        String key;
        String session;
    }

    /**
     * Extends LandeRelValue so the phone message carries the same six fields plus the rest.
     * resList is an int array, so it too is null until set and is then left out.
     */
    static class Value extends LandeRelValue {
        String title;
        Integer duration;
        Integer volume;
        Integer dolby;
        Float rate;
        @SerializedName("play_mode") Integer playMode;
        String ta;
        @SerializedName("ta_vs") List<String> taVs;
        @SerializedName("remain_episode") Integer remainEpisode;
        Integer res;
        @SerializedName("res_list") int[] resList;
        @SerializedName("need_purchase") Boolean needPurchase;
        List<String> purchase;
        @SerializedName("audio_track") String audioTrack;
        @SerializedName("audio_track_list") String[] audioTrackList;
        @SerializedName("offline_state") String offlineState;
        String stype;
        @SerializedName("mv_vs") List<String> mvVs;
        @SerializedName("mv_did") String mvDid;
        @SerializedName("danmaku_state") Integer danmakuState;
        Integer feature;
        @SerializedName("ad_slot_type") String adSlotType;
        @SerializedName("ad_id") String adId;
        @SerializedName("ad_tunnel") String adTunnel;
        @SerializedName("res_level") ResLevel resLevel;
        @SerializedName("res_level_list") List<ResLevelEntry> resLevelList;
        @SerializedName("mirror_state") Integer mirrorState;
    }

    /**
     * Wraps the live mValue, not a copy, so setter calls made after this returns show up in the
     * returned message too.
     */
    public synchronized Object getMobileCallbakInfo() {
        return new Message(mValue);
    }

    /**
     * Copies the six shared fields into a new object. The connector message is a snapshot taken
     * under the lock, and none of the phone-only fields can leak into it.
     */
    public synchronized Object getLandeRelCallbackInfo() {
        LandeRelValue value = new LandeRelValue();
        value.playState = mValue.playState;
        value.position = mValue.position;
        value.albumId = mValue.albumId;
        value.videoId = mValue.videoId;
        value.key = mValue.key;
        value.session = mValue.session;
        return new Message(value);
    }

    /**
     * Writes only when videoInfo is non-null; with a null videoInfo all five fields keep their old
     * values. mediaInfo itself must not be null.
     */
    public synchronized QimoVideoCallbakInfo setVideoInfo(MediaInfo mediaInfo) {
        MediaInfo.VideoInfo video = mediaInfo.videoInfo;
        if (video != null) {
            mValue.albumId = video.albumId;
            mValue.videoId = video.tvId;
            mValue.key = video.uuid;
            mValue.session = video.session;
            mValue.title = video.name;
        }
        return this;
    }

    public synchronized QimoVideoCallbakInfo setMusicInfo(MediaInfo mediaInfo) {
        return setSessionAndTitle(mediaInfo);
    }

    public synchronized QimoVideoCallbakInfo setPictureInfo(MediaInfo mediaInfo) {
        return setSessionAndTitle(mediaInfo);
    }

    /**
     * Called only from synchronized setters, so it already runs under the lock. Unlike
     * setVideoInfo, it clears title to null when videoInfo is absent.
     */
    private QimoVideoCallbakInfo setSessionAndTitle(MediaInfo mediaInfo) {
        mValue.session = mediaInfo.session;
        mValue.title = mediaInfo.videoInfo == null ? null : mediaInfo.videoInfo.name;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setMirrorState(int state) {
        mValue.mirrorState = state;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setResLevel(ResLevel current, List<ResLevelEntry> levels) {
        mValue.resLevel = current;
        mValue.resLevelList = levels;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setPlayState(int state) {
        mValue.playState = state;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setPosition(int position) {
        mValue.position = position;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setVolume(int volume) {
        mValue.volume = volume;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setDolbyState(int state) {
        mValue.dolby = state;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setDuration(int duration) {
        mValue.duration = duration;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setPlayerRate(float rate) {
        mValue.rate = rate;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setPlayMode(int mode) {
        mValue.playMode = mode;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setTaInfo(String ta, List<String> taVs) {
        mValue.ta = ta;
        mValue.taVs = taVs;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setRemainEpisode(int remain) {
        mValue.remainEpisode = remain;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setRes(int res) {
        mValue.res = res;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setResList(int[] resList) {
        mValue.resList = resList;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setNeedPurchase(boolean needPurchase, List<String> purchase) {
        mValue.needPurchase = needPurchase;
        mValue.purchase = purchase;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setAudioTrack(String audioTrack) {
        mValue.audioTrack = audioTrack;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setAudioTrackList(String[] audioTracks) {
        mValue.audioTrackList = audioTracks;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setOfflineState(String state) {
        mValue.offlineState = state;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setSType(String stype) {
        mValue.stype = stype;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setVision(List<String> mvVs, String mvDid) {
        mValue.mvVs = mvVs;
        mValue.mvDid = mvDid;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setDanmakuState(int state) {
        mValue.danmakuState = state;
        return this;
    }

    /**
     * An unset feature counts as 0 and the bits are ORed in. Starting unset, appending 4 gives 4
     * and then appending 1 gives 5; appending 4 again changes nothing.
     */
    public synchronized QimoVideoCallbakInfo appendFeature(int feature) {
        mValue.feature = (mValue.feature == null ? 0 : mValue.feature) | feature;
        return this;
    }

    /**
     * Clears bits with AND NOT: 5 with 4 removed gives 1. Removing from an unset feature stores 0,
     * not null, so the key then appears in the message.
     */
    public synchronized QimoVideoCallbakInfo removeFeature(int feature) {
        mValue.feature = (mValue.feature == null ? 0 : mValue.feature) & ~feature;
        return this;
    }

    public synchronized QimoVideoCallbakInfo setAdState(String slotType, String adId, String tunnel) {
        mValue.adSlotType = slotType;
        mValue.adId = adId;
        mValue.adTunnel = tunnel;
        return this;
    }
}
