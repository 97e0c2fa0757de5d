/*
 * Checks that pushed videos get their videoSource from a source list fetched from a local
 * VendorServer and saved as video_source in the psp_sdk_configs directory. The landerel.api.host
 * property points the fetch at that server, which is stopped once the file exists. The pushes and
 * the later lookup therefore cannot reach it. A video from Connector.video maps to examplevideo
 * and one on another host to unknown, and a fresh VideoSourceHolder reads exampletv for a
 * tv.example URL.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.landerel.gala.PSServiceManager;

import example.vendor.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class VideoSourceTest {

    @Test
    public void pushedVideosAreNamedByTheFetchedAndSavedSourceList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File saved = new File(app.getDir("psp_sdk_configs", Context.MODE_PRIVATE), "video_source");
        VendorServer server = new VendorServer(new File("stubs/example/vendor"), 0);
        // Set before binding, so the fetch made during start-up goes to the local server.
        System.setProperty("landerel.api.host", "http://127.0.0.1:" + server.getPort());
        Connector connector;
        try {
            connector = Connector.bindStarted(new RecordingPlayer());
            // Inside try, so the server is stopped even when the wait times out.
            TvApp.await("the saved list", saved::exists);
        } finally {
            server.stop();
        }
        RecordingPlayer player = Connector.player();

        connector.send("pushvideo", Connector.video("s1", "t1"));
        // This push has a uri on a host the list does not name, so its source must fall back to
        // unknown.
        connector.send("pushvideo", "{\"session\":\"s2\",\"tvid\":\"t2\",\"uri\":\"http://elsewhere.example/v\"}");

        TvApp.await("both pushes", () -> player.pushed.size() == 2);
        assertEquals("examplevideo", player.pushed.get(0).videoSource);
        assertEquals("unknown", player.pushed.get(1).videoSource);

        // A new holder that is initialised only from the app context has to find the list in the
        // saved file, because the server is already stopped.
        PSServiceManager.VideoSourceHolder nextStart = new PSServiceManager.VideoSourceHolder();
        nextStart.init(new WeakReference<>(app));
        assertEquals("exampletv", nextStart.getVideoSource("http://tv.example/live"));
    }
}
