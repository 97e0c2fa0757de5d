/*
 * Checks that module action 0 of MultiscreenStartApi, given the application, starts and publishes
 * the service on an Ethernet connection.
 */
package com.norlelor.video.app.multiscreen;

import android.app.Application;
import android.net.ConnectivityManager;

import com.norlelor.video.module.icommunication.ModuleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartByModuleTest {

    @Test
    public void theStartModuleStartsTheServiceOnEthernet() throws Exception {
        RecordingPlayer player = new RecordingPlayer();
        Application app = TvApp.start(player, ConnectivityManager.TYPE_ETHERNET);

        MultiscreenStartApi.getInstance().sendDataToModule(ModuleBean.obtain(423624704, 0, app), null);

        TvApp.assertPublished(player);
    }
}
