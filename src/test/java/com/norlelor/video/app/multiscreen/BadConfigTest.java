/*
 * Checks that startMultiscreen, given stored init config that does not parse as JSON, logs a
 * fastjson JSONException, leaves the helper uninitialised and builds no media renderer.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.landerel.qimo.QimoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BadConfigTest {
    @Test
    public void aBrokenStoredConfigIsLoggedAndStartsNothing() {
        RecordingPlayer player = new RecordingPlayer();
        Application app = TvApp.start(player, ConnectivityManager.TYPE_WIFI);
        // The package's version name is set through Robolectric's shadow of the package manager
        // before the multiscreen start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "11.9";
        // The stored value under dlna_init_config is deliberately not JSON. commit writes it at
        // once, before startMultiscreen reads it.
        app.getSharedPreferences("dlna_preference", Context.MODE_PRIVATE).edit()
                .putString("dlna_init_config", "not json").commit();

        MultiscreenStartApi.getInstance().startMultiscreen(app);

        boolean logged = false;
        // Every captured log message is scanned, and a single one starting with the expected text
        // is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.startsWith("MultiScreenHelper, init() com.alibaba.fastjson.JSONException");
        }
        assertTrue(logged);
        // The helper's private hasInit flag, read through TvApp.helperField, must still be false.
        assertTrue((Boolean) TvApp.helperField("hasInit") == false);
        assertNull(QimoHelper.getInstance().getMediaRenderer());
    }
}
