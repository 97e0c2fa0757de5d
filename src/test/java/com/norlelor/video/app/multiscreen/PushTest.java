/*
 * Sends push messages through a bound connector and checks both halves of the result: the
 * immediate reply to the phone, and what later reaches RecordingPlayer or its pingbacks. It covers
 * a normal push, unplayable and failing pushes, malformed and unknown messages, a push without a
 * video, and play lists.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlelor.video.lib.share.push.multiscreen.api.BasePushVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushedVideoReachesThePlayer() throws Exception {
        Connector connector = Connector.bindStarted(new RecordingPlayer());
        RecordingPlayer player = Connector.player();

        // The reply is a JSON object with control, type and value. Its result is the string
        // "true", not a boolean.
        JSONObject reply = connector.send("pushvideo", Connector.video("s1", "t1"));

        assertEquals("pushvideo", reply.getString("control"));
        assertEquals("result", reply.getString("type"));
        assertEquals("true", reply.getJSONObject("value").getString("result"));
        // The player is reached after the reply returns, so the test waits for the push instead of
        // checking right away.
        TvApp.await("the push", () -> player.pushed.size() == 1);
        BasePushVideo video = player.pushed.get(0);
        assertEquals("a1", video.aid);
        assertEquals("t1", video.tvid);
        assertEquals("Title", video.title);
        assertEquals("http://video.example/v.m3u8", video.uri);
        assertEquals("12", video.history);
        assertEquals("gala_s1", video.session);
        // The extend JSON keeps the phone's own session, while the video's session gets the
        // "gala_" prefix.
        JSONObject extend = JSON.parseObject(video.extendJson);
        assertEquals("k1", extend.getString("key"));
        assertEquals("p1v", extend.getString("p1"));
        assertEquals("s1", extend.getString("session"));
        assertTrue(player.hasPingback("ct", "dlna_push"));
    }

    @Test
    public void aPushThatCannotPlayIsAnsweredWithItsError() throws Exception {
        Connector connector = Connector.bindStarted(new RecordingPlayer());
        RecordingPlayer player = Connector.player();

        // Media type 2 is answered at once with E002, and the same code is sent as the "st" of a
        // "dlna_pushd" pingback.
        JSONObject audio = connector.send("pushvideo", "{\"session\":\"s2\",\"media_type\":2}").getJSONObject("value");
        assertEquals("false", audio.getString("result"));
        assertEquals("E002", audio.getString("errcode"));
        assertEquals("E002", player.pingback("ct", "dlna_pushd").get("st"));

        player.pushFailure = new IllegalStateException("player busy");
        // A player failure comes after the reply, so the reply still says true. The failure shows
        // up only as an E101 pingback that carries the exception message.
        assertEquals("true", connector.send("pushvideo", Connector.video("s3", "t3")).getJSONObject("value").getString("result"));
        TvApp.await("the failed push", () -> player.pingback("st", "E101") != null);
        assertEquals("player busy", player.pingback("st", "E101").get("errdetail"));

        // Text that is not JSON, and a control name that is unknown, both get a false result with
        // a non-empty msg. For an unknown control, the msg names it.
        JSONObject broken = JSON.parseObject(connector.binder.processLongMessage(1, "not json")).getJSONObject("value");
        assertEquals("false", broken.getString("result"));
        assertFalse(broken.getString("msg").isEmpty());
        JSONObject unknown = connector.send("fly", "{}");
        assertEquals("fly", unknown.getString("control"));
        assertEquals("false", unknown.getJSONObject("value").getString("result"));
        assertTrue(unknown.getJSONObject("value").getString("msg").contains("fly"));
    }

    @Test
    public void aPushWithoutVideoFailsWithE001AndLeavesThePlayingMedia() throws Exception {
        Connector connector = Connector.bindStarted(new RecordingPlayer());
        RecordingPlayer player = Connector.player();
        connector.send("pushvideo", Connector.video("s8", "t8"));
        TvApp.await("the push", () -> player.pushed.size() == 1);
        player.pushed.clear();

        JSONObject reply = JSON.parseObject(connector.binder.processLongMessage(1,
                "{\"type\":\"control\",\"control\":\"pushvideo\",\"version\":\"1\"}"));
        assertEquals("pushvideo", reply.getString("control"));
        assertEquals("false", reply.getJSONObject("value").getString("result"));
        assertEquals("E001", reply.getJSONObject("value").getString("errcode"));
        assertEquals("E001", player.pingback("ct", "dlna_pushd").get("st"));
        // Waiting on a condition that is always true lets queued main-thread work run, so the
        // emptiness check below cannot pass early.
        TvApp.await("the main thread", () -> true);
        assertTrue(player.pushed.isEmpty());
        // After the failed push, phone_sync still reports the session of the video that was
        // already playing.
        assertEquals("s8", connector.send("phone_sync", "{}").getJSONObject("value").getString("session"));
    }

    @Test
    public void aPlayListReachesThePlayerOncePerPush() throws Exception {
        Connector connector = Connector.bindStarted(new RecordingPlayer());
        RecordingPlayer player = Connector.player();
        connector.send("pushvideo", Connector.video("s4", "t4"));
        // The middle entry has media type 3 and is dropped, leaving two videos. Sending the same
        // list again is answered false and does not reach the player a second time.
        String list = "{\"index\":0,\"list\":[" + Connector.video("s5", "t5") + ",{\"session\":\"s6\",\"media_type\":3},"
                + Connector.video("s7", "t7") + "]}";

        assertEquals("true", connector.send("pushlist", list).getJSONObject("value").getString("result"));
        assertEquals(2, player.playList.size());
        assertEquals("t7", player.playList.get(1).tvid);
        assertEquals("false", connector.send("pushlist", list).getJSONObject("value").getString("result"));
        assertEquals(1, player.calls.stream().filter(call -> call.startsWith("onPushPlayList")).count());
    }
}
