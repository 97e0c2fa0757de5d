/*
 * Declares the callbacks the projection layer calls on the host player: start and transport
 * control, volume, seeking, playlist moves, danmaku, audio track and rate, mirroring surface,
 * lyrics, images and feedback. QimoModule.init passes one implementation to the DLNA and QPlay
 * controllers and to the three Qimo listener wrappers, so all protocols drive the same player.
 * Several calls report success as a boolean or as a QimoExecutionResult, while the rest return
 * nothing.
 */
package com.landerel.gala;

import android.view.Surface;

import com.landerel.gala.qimo.QimoExecutionResult;
import com.landerel.gala.util.AudioTrack;
import com.landerel.gala.util.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

/**
 * 投屏主控业务回调接口
 */
public interface PSMessageListener {

    // 起播
    QimoExecutionResult onStart(MediaInfo info);
    // 播放
    void onResume();
    // 暂停
    void onPause();
    // 停止
    void onStop();
    // 音量+
    void onVolumeUp();
    // 音量-
    void onVolumeDown();
    // 校准
    void onChangePictureSize(double top, double left, double scale);

    // 音量
    boolean onSetVolume(int vol);
    /**
     * Read-side counterpart of onSetVolume, returning the current level as an int.
     */
    int onGetVolume();

    // seek相对开始的偏移时间
    void onSeekTo(int offsetTime);
    /**
     * Read-side counterpart of onSeekTo, returning the current position as an int.
     */
    int onGetPosition();
    // 获取Media的时长
    int onGetDuration();
    // 设置播放倍速
    void onSetPlayRate(float rate);
    // 开关杜比声音
    boolean onSetDolby(boolean isOpen);
    /**
     * Takes a session string and a checksum string and reports success as a boolean.
     */
    boolean onChangeWatchTa(String session, String checksum);
    // 设置弹幕
    boolean onSetDanmaku(boolean isOpen);
    // 获取弹幕状态
    Map onGetDanmakuConfig();
    // 弹幕
    boolean onChangeDanmakuConfig(Map config);
    // 设置播放模式
    boolean onSetPlayMode(int orderIndex);
    // 获取镜像Surface
    Surface onGetMirrorSurface();

    /**
     * Returns an int that the player supplies on request.
     */
    int onGetStopDelay();
    /**
     * Gives the new mirror width and height, for use with the Surface returned by
     * onGetMirrorSurface.
     */
    void onChangeMirrorSurfaceSize(int width, int height);

    // 设置播放队列
    boolean onSetPlayList(List<MediaInfo> medialist, int index);
    // 返回是否能播放上一首
    boolean onPlayLast();
    // 返回是否能播放下一首
    boolean onPlayNext();
    // 视频快进逻辑
    void onSeekRight();
    // 视频快退逻辑
    void onSeekLeft();
    /**
     * Unlike the single-step onSeekLeft and onSeekRight, continuous seeking is split into separate
     * start callbacks and one shared end callback, onSeekContinuousEnd.
     */
    void onSeekLeftContinuousStart();
    void onSeekRightContinuousStart();
    void onSeekContinuousEnd();

    // 切换选集 ep=集号
    void onSetEpisodeExit(String tvid, String ep);
    // 定时关闭
    void onSetDelayExit(long mseconds, String tvids);
    // 切换清晰度
    QimoExecutionResult onSetRes(String res, String resLevel);

    // 信息反馈回调
    QimoExecutionResult onFeedback(String param);
    // key event
    void onClickPlayback();

    // 设置音轨
    QimoExecutionResult onSetAudioTrack(AudioTrack at);
    // 设置倍速
    void onSetRate(float rate);
    // 获取倍速
    float onGetRate();
    // 更新歌词
    void onUpdateLyric(String lrc);
    // store image
    void onStoreImage(final String requestId, final ByteArrayOutputStream os);
    // 保存audio album img
    String onSaveAudioAlbum(final String requestId, final ByteArrayOutputStream os);
    // 更新音频信息
    void onUpdateAudioInfo(MediaInfo.AudioInfo ai);

    /**
     * General-purpose entry that takes an action name and any arguments and returns any object. It
     * declares Exception, so every caller must catch or propagate it.
     */
    Object controlCommand(String action, Object... args) throws Exception;

    /**
     * Mute state is only read here, and this interface has no matching setter.
     */
    boolean onGetMuteState();
}
