/*
 * Checks how the store configuration served by a local VendorServer changes the service's
 * mTargetService after each restart. A store whose key does not match leaves the value as it was.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.ConnectivityManager;

import com.landerel.gala.PSServiceManager;

import example.vendor.VendorServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CloudControlTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes stores.json into the temporary folder. It holds one store with the given key and the
     * product flags qimo 1, dlna as given and airplay 0.
     */
    private void configure(String key, String dlna) throws Exception {
        Files.write(new File(folder.getRoot(), "stores.json").toPath(), ("{\"OTT_STORE_ID\":{\"key\":\"" + key
                + "\",\"products\":{\"qimo\":\"1\",\"dlna\":\"" + dlna + "\",\"airplay\":\"0\"}}}").getBytes(StandardCharsets.UTF_8));
    }

    private static int restartedTarget(RecordingPlayer player) throws Exception {
        // Clearing the recorded calls first means the wait below can only be satisfied by the
        // ONLINE event of this restart.
        player.calls.clear();
        PSServiceManager.getInstance().stopService();
        PSServiceManager.getInstance().startService();
        TvApp.await("the restart", () -> player.calls.contains("onNotifyEvent ONLINE null"));
        // mTargetService is private, so it is read by reflection after the restart has finished.
        Field target = PSServiceManager.class.getDeclaredField("mTargetService");
        target.setAccessible(true);
        return target.getInt(PSServiceManager.getInstance());
    }

    @Test
    public void cloudControlSetsWhatTheServiceStarts() throws Exception {
        RecordingPlayer player = new RecordingPlayer();
        Application app = TvApp.start(player, ConnectivityManager.TYPE_WIFI);
        MultiscreenStartApi.getInstance().startMultiscreen(app);
        TvApp.assertPublished(player);
        TvApp.awaitLaunched();
        // Before any server is configured, the expected value is 5.
        assertEquals("no server: all stay enabled", 5, restartedTarget(player));

        configure("OTT_STORE_KEY", "0");
        VendorServer server = new VendorServer(folder.getRoot(), 0);
        // The landerel.api.host system property points the service at the local server's port.
        System.setProperty("landerel.api.host", "http://127.0.0.1:" + server.getPort());
        try {
            assertEquals("dlna disabled: qimo only", 1, restartedTarget(player));

            configure("ANOTHER_KEY", "1");
            // The server now answers with a different key and dlna set to 1, yet the test expects
            // the earlier value, 1, to stay.
            assertEquals("a wrong sign: as they were", 1, restartedTarget(player));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            server.stop();
        }
    }
}
