// Stand-in for the TV host app's device utility: the device's Android id, "" when it has none.
package com.norlelor.video.lib.framework.core.utils;

import android.content.Context;
import android.provider.Settings;

import com.norlelor.video.lib.framework.core.env.AppRuntimeEnv;

public class DeviceUtils {
    public static String getDeviceId() {
        Context context = AppRuntimeEnv.get().getApplicationContext();
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
