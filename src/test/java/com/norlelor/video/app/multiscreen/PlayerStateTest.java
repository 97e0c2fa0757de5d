/*
 * Drives the TVCallback singleton the way the TV player would, against a connector that has just
 * pushed a video, and checks the state messages the phones receive. It also covers the pingbacks
 * that ads produce and the key queries the host makes.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landerel.gala.PSResourceManager;
import com.norlelor.video.lib.share.push.multiscreen.api.AudioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerStateTest {
    private final TVCallback tv = TVCallback.getInstance();

    /**
     * Binds to a started service with a new RecordingPlayer and pushes one video. It then clears
     * the recorded messages and foreground flags, so assertions see only what the later callbacks
     * send.
     */
    private static Connector pushed(String session, String tvid) throws Exception {
        Connector connector = Connector.bindStarted(new RecordingPlayer());
        connector.send("pushvideo", Connector.video(session, tvid));
        connector.messages.clear();
        connector.foreground.clear();
        return connector;
    }

    /**
     * Both message forms must carry the same state, position and video id. Only the form read with
     * false carries a title, and neither carries a duration for these calls.
     */
    private static void assertState(Connector connector, int state, int position) {
        for (boolean connectorForm : new boolean[] {false, true}) {
            JSONObject value = connector.last(connectorForm);
            assertEquals(state, value.getIntValue("play_state"));
            assertEquals(position, value.getIntValue("position"));
            assertEquals("t1", value.getString("video_id"));
        }
        assertTrue(connector.last(false).containsKey("title"));
        assertTrue(!connector.last(true).containsKey("title"));
        assertTrue(!connector.last(false).containsKey("duration"));
    }

    @Test
    public void playStatesReachPhonesAndTheConnector() throws Exception {
        Connector connector = pushed("s1", "t1");
        RecordingPlayer player = Connector.player();

        // TV sessions are the phone session with a "gala_" prefix. Play maps to state 1, pause to
        // 2, stop to 3, transition to 5.
        tv.setMediaPlay("gala_s1", 10, "a1", "t1", "Title");
        assertState(connector, 1, 10);
        tv.setMediaPause("gala_s1", 20);
        assertState(connector, 2, 20);
        tv.setMediaPlay("gala_s1", 30, "a1", "t1", "Title");
        // Each of the two play calls produced one "dlna_pushd" pingback.
        assertEquals(2, player.pingbacks.stream().filter(map -> "dlna_pushd".equals(map.get("ct"))).count());
        tv.setMediaStop("gala_s1", "t1");
        // Stop carries no position of its own, so the message keeps 30, the last one reported by
        // play.
        assertState(connector, 3, 30);
        // Stopping drops both the callback info for the TV session and the session kept for the
        // video id.
        assertNull(PSResourceManager.getInstance().getVideoCallbackInfo("gala_s1"));
        assertNull(MultiScreenHelper.getInstance().getSession("t1"));

        // A fresh push is needed because the stop above removed the session.
        connector = pushed("s1", "t1");
        tv.setMediaTransition("a1", "t1", "Title");
        assertState(connector, 5, 0);
        tv.setMediaFinish("gala_s1", "t1", "end");
        assertState(connector, 3, 0);
        assertNull(PSResourceManager.getInstance().getVideoCallbackInfo("gala_s1"));
        // The transition and the finish together leave four messages.
        assertEquals(4, connector.messages.size());
    }

    @Test
    public void changesReachPhones() throws Exception {
        Connector connector = pushed("s2", "t2");
        String s = "gala_s2";

        // The second argument of each change call is the playback position. The latest message
        // therefore reports 9, the position from changePurchase.
        tv.changeDuration(s, 1, 3600);
        tv.changePosition(s, 2);
        tv.changePlayRate(s, 3, 1.5f);
        tv.changeRes(s, 4, 5);
        tv.changeResList(s, 5, new int[] {4, 5});
        tv.changeDolby(s, 6, 2);
        // The dolby value 9 is rejected and 2 from the call above stays. The same call at the end
        // sends nothing.
        tv.changeDolby(s, 7, 9);
        tv.changeDanmakuState(s, 8, 1);
        tv.changePurchase(s, 9, true, "a2", "t2", "vip");
        JSONObject value = connector.last(false);
        assertEquals(3600, value.getIntValue("duration"));
        assertEquals(1.5f, value.getFloatValue("rate"), 0f);
        assertEquals(5, value.getIntValue("res"));
        assertEquals("[4,5]", value.getString("res_list"));
        assertEquals(2, value.getIntValue("dolby"));
        assertEquals(1, value.getIntValue("danmaku_state"));
        assertEquals(9, value.getIntValue("position"));
        assertTrue(value.getBooleanValue("need_purchase"));
        tv.changePurchase(s, 10, false, "a2", "t2", "vip", Arrays.asList("tag"));
        assertEquals("[\"tag\"]", connector.last(false).getString("purchase"));

        // An audio track is flattened to languageId, codeType, channelType and description joined
        // by underscores. A null entry becomes "0_0_0_".
        tv.changeAudioTrack(s, 11, new AudioInfo(1, 2, 3, "en"));
        assertEquals("1_2_3_en", connector.last(false).getString("audio_track"));
        tv.changeAudioTrackNew(s, 12, "{\"languageId\":4,\"codeType\":5,\"channelType\":6,\"description\":\"fr\"}");
        assertEquals("4_5_6_fr", connector.last(false).getString("audio_track"));
        tv.changeAudioTracks(s, 13, new AudioInfo[] {new AudioInfo(1, 2, 3, "en"), null});
        assertEquals("[\"1_2_3_en\",\"0_0_0_\"]", connector.last(false).getString("audio_track_list"));
        tv.changeAudioTracksNew(s, 14, "{\"audioInfoList\":[{\"languageId\":7,\"codeType\":8,\"channelType\":9,\"description\":\"de\"}]}");
        assertEquals("[\"7_8_9_de\"]", connector.last(false).getString("audio_track_list"));

        // Tracing the feature bits: append 2 gives 2, and adding play rate gives 6, so play rate
        // is bit 4. Removing dolby gives 4, so dolby is bit 2. Adding dolby (6), removing play
        // rate (2) and removing 2 bring it to 0.
        tv.appendFeatureBitmap(s, 15, 2);
        tv.addPlayRateFeatureBitmap(s, 16);
        assertEquals(6, connector.last(false).getIntValue("feature"));
        tv.removeDolbyFeatureBitmap(s, 17);
        assertEquals(4, connector.last(false).getIntValue("feature"));
        tv.addDolbyFeatureBitmap(s, 18);
        tv.removePlayRateFeatureBitmap(s, 19);
        tv.removeFeatureBitmap(s, 20, 2);
        assertEquals(0, connector.last(false).getIntValue("feature"));

        tv.changeViewList(s, "[\"v1\",\"v2\"]", "d1", 21);
        assertEquals("[\"v1\",\"v2\"]", connector.last(false).getString("mv_vs"));
        assertEquals("d1", connector.last(false).getString("mv_did"));
        // The setVideoResLevel action copies res_level and res_level_list into the phone message
        // unchanged.
        tv.extendMethod(s, "{\"action\":\"setVideoResLevel\",\"res_level\":{\"level\":\"4k\"},"
                + "\"res_level_list\":[{\"level\":\"hd\"},{\"level\":\"4k\"}]}");
        assertEquals("4k", connector.last(false).getJSONObject("res_level").getString("level"));
        assertEquals(2, connector.last(false).getJSONArray("res_level_list").size());

        // Neither an unknown session nor a rejected dolby value sends any message.
        int sent = connector.messages.size();
        tv.changeDuration("gala_unknown", 1, 10);
        tv.changeDolby(s, 7, 9);
        assertEquals(sent, connector.messages.size());
    }

    @Test
    public void anAdReachesPhonesWithItsPingbacks() throws Exception {
        Connector connector = pushed("s3", "t3");
        RecordingPlayer player = Connector.player();

        // An empty ad slot type is refused before anything is sent: it leaves a "fail" result on
        // the "4_ps_sdk_recd" pingback and no message.
        tv.setAd("gala_s3", "", "ad0", "tunnel0");
        assertEquals("fail, adSlotType is empty", player.pingback("diy_dlna_ad_step", "4_ps_sdk_recd").get("result"));
        assertEquals(0, connector.messages.size());

        player.pingbacks.clear();
        tv.setAd("gala_s3", "pre", "ad1", "tunnel1");
        // All three steps share the same fields. The ad session is built from the TV session and
        // the phone session joined by an underscore, giving "gala_s3_s3".
        for (String step : new String[] {"3_send_ps_sdk", "4_ps_sdk_recd", "5_ps_sdk_send_phone"}) {
            Map<String, String> pingback = player.pingback("diy_dlna_ad_step", step);
            assertEquals("success", pingback.get("result"));
            assertEquals("dlna_phone_ad", pingback.get("ct"));
            assertEquals("a1", pingback.get("aid"));
            assertEquals("t3", pingback.get("r"));
            assertEquals("gala_s3_s3", pingback.get("diy_dlna_session"));
            assertEquals("ad1", pingback.get("diy_adid"));
            assertEquals("9", pingback.get("t"));
        }
        JSONObject value = connector.last(false);
        assertEquals("pre", value.getString("ad_slot_type"));
        assertEquals("ad1", value.getString("ad_id"));
        assertEquals("tunnel1", value.getString("ad_tunnel"));
    }

    @Test
    public void theHostQueriesThePlugIn() throws Exception {
        pushed("s4", "t4");

        // Keys are comma separated, and a key the plug-in does not know answers an empty string.
        JSONObject values = JSON.parseObject(tv.getValuesByKeys("isDlnaConnected,phoneSession,x"));
        assertEquals("true", values.getString("isDlnaConnected"));
        assertEquals("s4", values.getString("phoneSession"));
        assertEquals("", values.getString("x"));
        // Module action 30 with the same key list answers exactly what getValuesByKeys does, and
        // action 31 answers what getPSQrCodeParams does.
        assertEquals(values.toJSONString(), JSON.parseObject(tv.<String>getDataFromModule(
                com.norlelor.video.module.icommunication.ModuleBean.obtain(973078528, 30, "isDlnaConnected,phoneSession,x"))).toJSONString());
        assertTrue(JSON.parseObject(tv.getPSQrCodeParams()).containsKey("ssdp"));
        assertEquals(tv.getPSQrCodeParams(), tv.getDataFromModule(
                com.norlelor.video.module.icommunication.ModuleBean.obtain(973078528, 31)));
    }
}
