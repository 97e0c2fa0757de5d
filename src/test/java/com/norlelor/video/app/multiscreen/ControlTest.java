/*
 * Drives the connector service with control messages and quick keys through a bound Connector,
 * then checks what the RecordingPlayer recorded and what the replies carry. Connector.bindStarted
 * starts the plug-in only once in the process, so each test asks Connector.player() for the shared
 * player with its records cleared and its answer reset to true. Position 42 and duration 3600 are
 * the values the tests expect the player to report.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlelor.video.app.multiscreen.util.ContextProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    /**
     * Replies carry their payload under "value".
     */
    private static JSONObject value(JSONObject reply) {
        return reply.getJSONObject("value");
    }

    @Test
    public void playbackCommandsReachThePlayer() throws Exception {
        Connector connector = Connector.bindStarted(new RecordingPlayer());
        // The player passed to bindStarted is used only on the first bind in the process, so
        // assertions go to the shared player returned here.
        RecordingPlayer player = Connector.player();

        connector.send("pause", "{}");
        connector.send("resume", "{}");
        connector.send("stop", "{}");
        assertEquals(Arrays.asList("onPause", "onResume", "onStopPush"), player.calls);
        assertEquals(42, value(connector.send("getposition", "{}")).getIntValue("position"));
        assertEquals(3600, value(connector.send("getduration", "{}")).getIntValue("duration"));

        // A seek of 120 is forwarded to the player as onSeekChanged 120.
        assertEquals("true", value(connector.send("seek", "{\"position\":120}")).getString("result"));
        assertTrue(player.calls.contains("onSeekChanged 120"));
        // While the seek is pending, getposition is expected to answer -1. Once TVCallback reports
        // the seek finished, it answers the player's 42 again.
        assertEquals(-1, value(connector.send("getposition", "{}")).getIntValue("position"));
        TVCallback.getInstance().onSeekFinish();
        assertEquals(42, value(connector.send("getposition", "{}")).getIntValue("position"));
    }

    @Test
    public void settingsReachThePlayerAndItsAnswersComeBack() throws Exception {
        Connector connector = Connector.bindStarted(new RecordingPlayer());
        RecordingPlayer player = Connector.player();
        // Size 3 is preloaded so that getdanmakuconfig has a value to bring back.
        player.danmakuConfig.put("size", 3);

        assertEquals("true", value(connector.send("setres", "{\"res\":\"5\",\"res_level\":\"hdr\"}")).getString("result"));
        connector.send("setaudiotrack", "{\"lang\":1,\"type\":2,\"channel_type\":3,\"description\":\"en\"}");
        connector.send("setdanmaku", "{\"enable\":true}");
        connector.send("setdanmakuconfig", "{\"config\":{\"alpha\":50}}");
        assertEquals(3, value(connector.send("getdanmakuconfig", "{}")).getJSONObject("config").getIntValue("size"));
        connector.send("setrate", "{\"rate\":1.5}");
        connector.send("feedback", "{\"info\":\"lag\"}");
        connector.send("changevision", "{\"vision_id\":\"v2\"}");
        // With answer false the player refuses, so the setdolby and setplaymode replies carry
        // "false". setplaymode is expected to leave no recorded call.
        player.answer = false;
        assertEquals("false", value(connector.send("setdolby", "{\"enable\":true}")).getString("result"));
        assertEquals("false", value(connector.send("setplaymode", "{\"mode\":1}")).getString("result"));

        // The second recorded call, the audio track, is taken out and its JSON compared as an
        // object, so key order does not matter: lang becomes languageId, type becomes codeType and
        // channel_type becomes channelType. The calls left are then compared in order.
        JSONObject track = JSON.parseObject(player.calls.remove(1).substring("onSetAudioTrackNew ".length()));
        assertEquals(JSON.parseObject("{\"channelType\":3,\"codeType\":2,\"description\":\"en\",\"languageId\":1}"), track);
        assertEquals(Arrays.asList("onResolutionChanged 5 hdr", "onSetDanmaku true", "onChangeDanmakuConfig {\"alpha\":50}", "onGetDanmakuConfig",
                "onSetPlayRate 1.5", "onFeedback lag", "changeView v2", "onSetDolby true"), player.calls);
    }

    @Test
    public void quickKeysAreSentAsMediaKeysAndVolumeSteps() throws Exception {
        Connector connector = Connector.bindStarted(new RecordingPlayer());
        AudioManager audio = (AudioManager) ContextProfile.get().getContext().getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager shadow = Shadows.shadowOf(audio);
        // Clearing the dispatched events first makes the count below start from zero.
        shadow.clearDispatchedMediaKeyEvents();
        // Starting at volume 5 makes a step in either direction visible: 55 raises it to 6 and 56
        // lowers it back to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // Codes 2, 3 and 50 become rewind, fast forward and play or pause. Code 99 maps to an
        // unknown key and is not sent.
        for (int code : new int[] {2, 3, 50, 99}) {
            connector.binder.processQuickMessage(code);
        }
        connector.binder.processQuickMessage(55);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        connector.binder.processQuickMessage(56);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        List<Integer> keys = new ArrayList<>();
        for (KeyEvent event : shadow.getDispatchedMediaKeyEvents()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                keys.add(event.getKeyCode());
            }
        }
        // Three keys, each sent down and up, give 6 events. The volume keys adjust the stream and
        // dispatch no key event.
        assertEquals(6, shadow.getDispatchedMediaKeyEvents().size());
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), keys);
    }

    @Test
    public void phoneSyncAnswersTheActiveMedia() throws Exception {
        Connector connector = Connector.bindStarted(new RecordingPlayer());

        JSONObject before = connector.send("phone_sync", "{}");
        assertEquals("sync", before.getString("type"));
        // Before any video is pushed, phone_sync answers a sync message with play_state 3.
        assertEquals(3, value(before).getIntValue("play_state"));

        connector.send("pushvideo", Connector.video("s9", "t9"));
        // After the push, the sync reports the pushed tvid as video_id, along with its session and
        // the player's position.
        JSONObject after = value(connector.send("phone_sync", "{}"));
        assertEquals("t9", after.getString("video_id"));
        assertEquals("s9", after.getString("session"));
        assertEquals(42, after.getIntValue("position"));
    }
}
