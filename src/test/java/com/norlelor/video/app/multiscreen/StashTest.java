/*
 * Checks that a push received before the SDK has started is answered, reported back as a pending
 * state and replayed to the player once startMultiscreen runs.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StashTest {

    @Test
    public void aPushBeforeTheSdkStartsIsStashedAndReplayedOnStart() throws Exception {
        RecordingPlayer player = new RecordingPlayer();
        Application app = TvApp.start(player, ConnectivityManager.TYPE_WIFI);
        // Binds to the connector without starting multiscreen, so the push below arrives before
        // the SDK is up.
        Connector connector = Connector.bind();

        JSONObject reply = connector.send("pushvideo", Connector.video("s1", "t1"));

        assertEquals("true", reply.getJSONObject("value").getString("result"));
        assertEquals(1, connector.messages.size());
        // The only message is sent as not in the foreground. It reports state 5 along with the
        // pushed album, video and session.
        assertFalse(connector.foreground.get(0));
        JSONObject state = JSON.parseObject(connector.messages.get(0)).getJSONObject("value");
        assertEquals(5, state.getIntValue("play_state"));
        assertEquals("a1", state.getString("album_id"));
        assertEquals("t1", state.getString("video_id"));
        assertEquals("s1", state.getString("session"));
        // While stashed, phone_sync returns that same message, and control commands such as pause
        // are refused.
        assertEquals(connector.messages.get(0), connector.binder.processLongMessage(1, "{\"control\":\"phone_sync\"}"));
        assertEquals("false", JSON.parseObject(connector.binder.processLongMessage(1, "{\"control\":\"pause\"}"))
                .getJSONObject("value").getString("result"));

        MultiscreenStartApi.getInstance().startMultiscreen(app);

        // The replay happens after start and reaches the player asynchronously, with the TV
        // session prefixed by "gala_".
        TvApp.await("the replayed push", () -> player.pushed.size() == 1);
        assertEquals("gala_s1", player.pushed.get(0).session);
    }
}
