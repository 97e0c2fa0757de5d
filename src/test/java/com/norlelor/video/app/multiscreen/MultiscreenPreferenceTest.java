/*
 * Checks how MultiscreenPreference.readAll chooses DLNA settings from the "dlna_preference" and
 * "push_preference" files according to the app's version name. It also checks what readAll puts
 * into the MultiscreenConfig static fields and what it copies back into "dlna_preference". Each
 * test seeds the files, sets the version through the Robolectric package manager shadow, then
 * reads and asserts.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiscreenPreferenceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences file(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The version name has to be set on the shadowed package info before readAll runs, because
     * readAll reads it during that call.
     */
    private void readAs(String version) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
        MultiscreenPreference.readAll(app);
    }

    @Test
    public void theNewFileWinsOverTheOldOne() {
        // The new file holds only the init config, while the old file holds both keys. The result
        // is a mix: the init config comes from the new file, the debug flag comes from the old
        // one, and that flag is then written into the new file.
        file("dlna_preference").edit().putString("dlna_init_config", "{\"deviceName\":\"new\"}").commit();
        file("push_preference").edit().putString("dlna_init_config", "old").putBoolean("dlna_log_debug", true).commit();

        readAs("10.9.1");

        assertEquals("{\"deviceName\":\"new\"}", MultiscreenConfig.DLNA_INIT_CONFIG);
        assertTrue(MultiscreenConfig.DLNA_LOG_DEBUG);
        assertTrue(MultiscreenConfig.DLNA_SUPPORT);
        assertTrue(file("dlna_preference").getBoolean("dlna_log_debug", false));
    }

    @Test
    public void versionTenEightReadsTheOldFile() {
        file("push_preference").edit().putString("dlna_init_config", "old").commit();

        // Version "10.8" takes the old file's value and also copies it into the new file.
        readAs("10.8");

        assertEquals("old", MultiscreenConfig.DLNA_INIT_CONFIG);
        assertEquals("old", file("dlna_preference").getString("dlna_init_config", null));
    }

    @Test
    public void versionTenElevenReadsTheOldFileThroughDataStorage() {
        file("push_preference").edit().putString("dlna_init_config", "stored").commit();

        readAs("10.11.2");

        assertEquals("stored", MultiscreenConfig.DLNA_INIT_CONFIG);
    }

    @Test
    public void otherVersionsIgnoreTheOldFile() {
        file("push_preference").edit().putString("dlna_init_config", "old").putBoolean("dlna_log_debug", true).commit();

        // For "11.9" the old file is not read, so the init config stays empty and debug stays
        // false even though the old file sets both.
        readAs("11.9");

        assertEquals("", MultiscreenConfig.DLNA_INIT_CONFIG);
        assertFalse(MultiscreenConfig.DLNA_LOG_DEBUG);
    }

    @Test
    public void noVersionBuildsTheDefaultConfig() {
        // A null version name still ends with DLNA support on and a generated default init config
        // whose deviceName is checked below.
        readAs(null);

        assertTrue(MultiscreenConfig.DLNA_SUPPORT);
        assertEquals("客厅的奇异果TV", JSON.parseObject(MultiscreenConfig.DLNA_INIT_CONFIG).getString("deviceName"));
    }
}
