/*
 * Checks that starting multiscreen on a mobile network does nothing: no renderer is published, no
 * ONLINE event reaches the player and no "dlna_end" pingback is sent.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.ConnectivityManager;

import com.landerel.qimo.QimoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {
    @Test
    public void aMobileNetworkStartsNothing() {
        RecordingPlayer player = new RecordingPlayer();
        Application app = TvApp.start(player, ConnectivityManager.TYPE_MOBILE);

        MultiscreenStartApi.getInstance().startMultiscreen(app);

        // The assertions are checked only after the launch has settled, so they cannot pass just
        // because they ran before the start attempt.
        TvApp.awaitLaunched();
        assertNull(QimoHelper.getInstance().getMediaRenderer());
        assertFalse(player.calls.contains("onNotifyEvent ONLINE null"));
        assertFalse(player.hasPingback("ct", "dlna_end"));
    }
}
