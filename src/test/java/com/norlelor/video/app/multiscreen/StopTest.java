/*
 * Checks both ways of stopping a running service: TVCallback.stop, and module action 13. Each must
 * take the phone offline, close the renderer's HTTP port, clear the DLNA server flag and drop the
 * renderer.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;

import com.landerel.qimo.QimoHelper;
import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;
import com.norlelor.video.app.multiscreen.util.RunningState;
import com.norlelor.video.module.icommunication.ModuleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopTest {

    @Test
    public void theTvCallbackAndItsModuleStopTheService() throws Exception {
        RecordingPlayer player = new RecordingPlayer();
        Application app = TvApp.start(player, ConnectivityManager.TYPE_WIFI);

        MultiscreenStartApi.getInstance().startMultiscreen(app);
        assertStopped(player, TvApp.assertPublished(player), () -> TVCallback.getInstance().stop());

        // The service is started again for the second stop path, so the test waits for the new
        // launch and takes the new renderer.
        TvApp.awaitLaunched();
        MultiscreenStartApi.getInstance().startMultiscreen(app);
        assertStopped(player, TvApp.awaitRenderer(),
                () -> TVCallback.getInstance().sendDataToModule(ModuleBean.obtain(973078528, 13), null));
    }

    /**
     * The address and port are read before stopping, because once stopped the renderer is gone and
     * cannot be asked.
     */
    private static void assertStopped(RecordingPlayer player, MediaRenderer renderer, Runnable stop) {
        String address = QimoHelper.getInstance().getLanderelIP();
        int port = renderer.getHTTPPort();
        // The test waits until a phone counts as connected, then clears the calls. That way the
        // OFFLINE event it waits for must come from this stop.
        TvApp.await("online", () -> RunningState.isPhoneConnected);
        player.calls.clear();

        stop.run();

        TvApp.await("offline", () -> player.calls.contains("onNotifyEvent OFFLINE null"));
        assertFalse(TvApp.isListening(address, port));
        assertFalse(RunningState.isPhoneConnected);
        assertFalse(MultiScreenHelper.getInstance().isStartDlnaServer());
        assertTrue(QimoHelper.getInstance().getMediaRenderer() == null);
    }
}
