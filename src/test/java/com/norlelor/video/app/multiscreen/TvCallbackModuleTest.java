/*
 * Drives TVCallback's module entry points with ModuleBean messages, after binding a started
 * connector and pushing one video. In the first test, each case gives an action number and
 * argument array together with the key and value expected in the last message the connector
 * received; afterwards arg0 of the bean must read null. A query through getDataFromModule is
 * checked the same way. The second test checks that an argument of the wrong type sends nothing
 * and still clears the bean, and that a query with another action number returns null.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.norlelor.video.lib.share.push.multiscreen.api.AudioInfo;
import com.norlelor.video.module.icommunication.ModuleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TvCallbackModuleTest {
    private static final int MODULE = 973078528;
    private static final String S = "gala_s5";

    @Test
    public void eachArgumentShapeReachesItsMethod() throws Exception {
        Connector connector = Connector.bindStarted(new RecordingPlayer());
        connector.send("pushvideo", Connector.video("s5", "t5"));
        // Each row holds the action number, the arguments, the key in the message, and the
        // expected value as text. For example, action 6 with 2.5f gives rate "2.5". An int[] {1,
        // 2} gives "[1,2]". AudioInfo(1, 2, 3, "en") gives "1_2_3_en", and action 26 gives the
        // same pattern from a JSON string, here "7_8_9_de". Action 29 carries no session argument.
        Object[][] cases = {
            {29, new Object[] {"a1", "t5", "Title"}, "play_state", "5"},
            {0, new Object[] {S, 10, "a1", "t5", "Title"}, "play_state", "1"},
            {1, new Object[] {S, 20}, "play_state", "2"},
            {4, new Object[] {S, 21, 1}, "dolby", "1"},
            {6, new Object[] {S, 22, 2.5f}, "rate", "2.5"},
            {7, new Object[] {S, 6, 23}, "res", "6"},
            {8, new Object[] {S, 24, new int[] {1, 2}}, "res_list", "[1,2]"},
            {9, new Object[] {S, 25, true, "a1", "p", "u"}, "need_purchase", "true"},
            {15, new Object[] {S, "[\"v\"]", "d", 26}, "mv_did", "d"},
            {16, new Object[] {S, 27, false, "x", "a1", "p", Arrays.asList("tag")}, "purchase", "[\"tag\"]"},
            {18, new Object[] {S, 28, new AudioInfo(1, 2, 3, "en")}, "audio_track", "1_2_3_en"},
            {19, new Object[] {S, 29, new AudioInfo[] {new AudioInfo(4, 5, 6, "fr")}}, "audio_track_list", "[\"4_5_6_fr\"]"},
            {26, new Object[] {S, 30, "{\"languageId\":7,\"codeType\":8,\"channelType\":9,\"description\":\"de\"}"}, "audio_track", "7_8_9_de"},
            {28, new Object[] {S, "mid", "ad2", "tunnel"}, "ad_slot_type", "mid"},
        };
        for (Object[] c : cases) {
            // The cast hands the row's arguments to obtain as its varargs array.
            ModuleBean bean = ModuleBean.obtain(MODULE, (Integer) c[0], (Object[]) c[1]);
            TVCallback.getInstance().sendDataToModule(bean, null);
            JSONObject value = connector.last(false);
            // String.valueOf compares numbers, booleans and arrays as text. A missing key reads as
            // "null" and fails with the action number in the message.
            assertEquals("action " + c[0], c[3], String.valueOf(value.get(c[2])));
            assertNull(bean.getArg("arg0"));
            if ((Integer) c[0] == 7) {
                // arg1 is the resolution, arg2 the position
                assertEquals(23, value.getIntValue("position"));
            }
        }

        // Action 14 is a query: it returns null, yet still sends the res_level object on to the
        // connector.
        ModuleBean query = ModuleBean.obtain(MODULE, 14, S, "{\"action\":\"setVideoResLevel\",\"res_level\":{\"level\":\"hd\"},\"res_level_list\":[]}");
        assertNull(TVCallback.getInstance().getDataFromModule(query));
        assertEquals("hd", connector.last(false).getJSONObject("res_level").getString("level"));
        assertNull(query.getArg("arg0"));
    }

    @Test
    public void aWrongArgumentIsDroppedAndTheBeanReleased() throws Exception {
        Connector connector = Connector.bindStarted(new RecordingPlayer());
        connector.send("pushvideo", Connector.video("s6", "t6"));
        // The message count before the bad call, so the test can show that nothing more was sent.
        int sent = connector.messages.size();

        // Action 1 gets its position as the text "twenty" instead of a number, as in the {S, 20}
        // row of the first test.
        ModuleBean bean = ModuleBean.obtain(MODULE, 1, "gala_s6", "twenty");
        TVCallback.getInstance().sendDataToModule(bean, null);

        assertEquals(sent, connector.messages.size());
        assertNull(bean.getArg("arg0"));
        // 30 is an action number that no row of the first test uses, with a single int argument.
        ModuleBean query = ModuleBean.obtain(MODULE, 30, 30);
        assertNull(TVCallback.getInstance().getDataFromModule(query));
        assertNull(query.getArg("arg0"));
    }
}
