/*
 * Checks the start path through MultiscreenStartApiLocal. Module action 0, given the application,
 * starts and publishes the service, and action 1 answers the current process id.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Process;

import com.norlelor.video.module.icommunication.ModuleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartByLocalModuleTest {

    @Test
    public void theMainProcessModuleStartsTheServiceAndAnswersItsPid() throws Exception {
        RecordingPlayer player = new RecordingPlayer();
        Application app = TvApp.start(player, ConnectivityManager.TYPE_WIFI);

        // Action 0 takes the application as its argument. The callback is null because nothing is
        // awaited from it.
        MultiscreenStartApiLocal.getInstance().sendDataToModule(ModuleBean.obtain(1015021568, 0, app), null);

        TvApp.assertPublished(player);
        Integer pid = MultiscreenStartApiLocal.getInstance().getDataFromModule(ModuleBean.obtain(1015021568, 1));
        assertEquals(Process.myPid(), pid.intValue());
    }
}
