/*
 * Checks that startMultiscreen on Wi-Fi publishes the renderer. It also checks that asking
 * QimoHandler to start or stop a push service answers false.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.net.ConnectivityManager;

import com.landerel.gala.PSConfigInfo;
import com.landerel.gala.qimo.QimoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theTvAppStartsTheServiceOnWifi() throws Exception {
        RecordingPlayer player = new RecordingPlayer();
        Application app = TvApp.start(player, ConnectivityManager.TYPE_WIFI);

        MultiscreenStartApi.getInstance().startMultiscreen(app);

        TvApp.assertPublished(player);
        // The receiver has no push service: asking for it answers false.
        assertFalse(QimoHandler.getInstance().startPushService(app, new PSConfigInfo()));
        // Stopping a push service that does not exist also answers false.
        assertFalse(QimoHandler.getInstance().stopPushService());
    }
}
