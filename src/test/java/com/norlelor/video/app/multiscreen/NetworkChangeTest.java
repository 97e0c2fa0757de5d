/*
 * Checks what a CONNECTIVITY_ACTION broadcast does to a service that is already running on Wi-Fi.
 * It records the renderer, the helper's mIp, the friendly name and the count of STARTED broadcasts
 * as a baseline. It then sends two broadcasts: one with the address unchanged and one after mIp
 * has been cleared.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.landerel.qimo.QimoHelper;
import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;
import com.norlelor.video.app.multiscreen.model.PSConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    @Test
    public void aNetworkChangeRestartsOrReinitialisesTheService() throws Exception {
        RecordingPlayer player = new RecordingPlayer();
        Application app = TvApp.start(player, ConnectivityManager.TYPE_WIFI);
        MultiscreenStartApi.getInstance().startMultiscreen(app);
        MediaRenderer first = TvApp.assertPublished(player);
        // The baseline is taken after launch, so later counts reflect only broadcasts that the
        // network change caused.
        TvApp.awaitLaunched();
        String address = (String) TvApp.helperField("mIp");
        String name = first.getFriendlyName();
        int inits = startedBroadcasts(app);

        // The same address: the service restarts, with no new init.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The name stays the same across a restart, so the test detects the restart by object
        // identity: the renderer must be non-null and a different instance from first.
        TvApp.await("a restart", () -> QimoHelper.getInstance().getMediaRenderer() != null
                && QimoHelper.getInstance().getMediaRenderer() != first);
        MediaRenderer second = QimoHelper.getInstance().getMediaRenderer();
        assertEquals(name, second.getFriendlyName());
        assertEquals(inits, startedBroadcasts(app));

        // Another address than the one the service was named for: it is named and initialised anew.
        TvApp.setHelperField("mIp", "");
        PSConfig config = (PSConfig) TvApp.helperField("psConfigInfo");
        // Setting a stale device name lets the checks below prove that the re-init renames the
        // renderer to the original name rather than keeping this value.
        config.deviceName = "stale";
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TvApp.await("a new init", () -> startedBroadcasts(app) > inits
                && QimoHelper.getInstance().getMediaRenderer() != null
                && QimoHelper.getInstance().getMediaRenderer() != second);
        assertEquals(address, TvApp.helperField("mIp"));
        assertEquals(name, QimoHelper.getInstance().getMediaRenderer().getFriendlyName());
        assertNotSame(second, QimoHelper.getInstance().getMediaRenderer());
    }

    /**
     * The shadow keeps every broadcast sent since the app started, so this is a running total of
     * STARTED actions and not a count of new ones.
     */
    private static int startedBroadcasts(Application app) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            count += "com.landerel.gala.STARTED".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }
}
