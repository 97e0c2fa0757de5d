/*
 * Checks that creating LanderelConnectorServiceProxy through Robolectric is enough on its own to
 * start and publish the service. It also checks that a STARTED broadcast names that proxy in its
 * "service_name" extra.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.landerel.service.LanderelConnectorServiceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFromAndroidTest {

    @Test
    public void creatingTheConnectorServiceStartsTheServiceAndAnnouncesIt() throws Exception {
        RecordingPlayer player = new RecordingPlayer();
        // The app is only prepared, so the service creation below is the only thing that can start
        // it.
        Application app = TvApp.prepare(player, ConnectivityManager.TYPE_WIFI);

        Robolectric.buildService(LanderelConnectorServiceProxy.class).create();

        TvApp.assertPublished(player);
        boolean announced = false;
        // Any one matching broadcast is enough; other STARTED broadcasts do not fail the test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            announced |= "com.landerel.gala.STARTED".equals(intent.getAction())
                    && "com.landerel.service.LanderelConnectorServiceProxy".equals(intent.getStringExtra("service_name"));
        }
        assertTrue(announced);
    }
}
