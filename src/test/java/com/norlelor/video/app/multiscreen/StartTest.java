package com.norlelor.video.app.multiscreen;

import android.app.Application;
import android.net.ConnectivityManager;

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
    }
}
