/*
 * Loads multiscreen settings into the static fields of MultiscreenConfig. It reads the current
 * preference file first and, key by key, falls back to an older file chosen by the app's version
 * prefix. It then writes the resulting values back to both files so they agree. If any step
 * throws, support is switched on and the init config is rebuilt as a JSON string from the app
 * version and device id.
 */
package com.norlelor.video.app.multiscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.norlelor.video.app.multiscreen.util.MSLog;
import com.norlelor.video.datastorage.DataStorageManager;
import com.norlelor.video.lib.framework.core.env.AppRuntimeEnv;
import com.norlelor.video.lib.framework.core.utils.DeviceUtils;
import com.norlelor.video.lib.framework.core.utils.LogUtils;

public class MultiscreenPreference {

    private static final String NAME = "dlna_preference";
    private static final String NAME_OLD = "push_preference";

    private static final String DLNA_SUPPORT = "dlna_support";
    private static final String DLNA_INIT_CONFIG = "dlna_init_config";
    private static final String DLNA_LOG_DEBUG = "dlna_log_debug";

    /**
     * Sets three MultiscreenConfig fields. The start APIs in this package call it before
     * DlnaInitHelper, so the fields are filled first. A null versionName throws at startsWith and
     * lands in the fallback catch below.
     */
    public static void readAll(Context context) {
        try {
            PackageManager pm = context.getPackageManager();//获得PackageManager对象
            //步骤1：通过getPackageManager()的到PackageManager对象；
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            //步骤2：通过getPackageInfo()方法的到PackageInfo对象；
            String versions = pi.versionName;//步骤3：从获取到的PackageInfo对象中间获得版本信息
            MSLog.log("versions = " + versions, MSLog.LogType.BASE);

            SharedPreferences oldPreferences = null;
            // Only version names starting with 10.8 or 10.9 open the old file directly, and 10.11
            // reaches it through DataStorageManager, which is initialised first. Any other version
            // leaves oldPreferences null, so the lookups fall through to plain defaults. For
            // example, "10.9.2" opens push_preference here.
            if (versions.startsWith("10.8") || versions.startsWith("10.9")) {
                oldPreferences = context.getSharedPreferences(NAME_OLD, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
            } else if (versions.startsWith("10.11")) {
                DataStorageManager.init(context);
                oldPreferences = DataStorageManager.getSharedPreferences(NAME_OLD);
            }
            SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);

            try {
                LogUtils.i("MultiscreenPreference", "dlna_preference :" + (preferences == null ? "null " : preferences.getAll().toString()));
                LogUtils.i("MultiscreenPreference", "push_preference :" + (oldPreferences != null ? oldPreferences.getAll().toString() : "null "));
            } catch (NullPointerException e) {

            }

            // Nested lookup: a value in the new file wins, else the old file's value, else an
            // empty string (false for the booleans). For example, a key set only in
            // push_preference is carried over.
            MultiscreenConfig.DLNA_INIT_CONFIG = get(preferences, DLNA_INIT_CONFIG, get(oldPreferences, DLNA_INIT_CONFIG, ""));
            MultiscreenConfig.DLNA_LOG_DEBUG = getBoolean(preferences, DLNA_LOG_DEBUG, getBoolean(oldPreferences, DLNA_LOG_DEBUG, false));
            MultiscreenConfig.DLNA_SUPPORT = getBoolean(preferences, DLNA_SUPPORT, getBoolean(oldPreferences, DLNA_SUPPORT, false));
            MultiscreenConfig.DLNA_SUPPORT = true;

            // Both files get the same resolved values, so the next run reads identical settings
            // from either one.
            rePut(oldPreferences);
            rePut(preferences);

        } catch (Throwable e) {
            e.printStackTrace();
            // init with default option
            MultiscreenConfig.DLNA_SUPPORT = true;
            MultiscreenConfig.DLNA_INIT_CONFIG = buildDlnaConfig(context);
        }
    }

    /**
     * Each put is a separate edit applied asynchronously, and a null file is skipped.
     */
    private static void rePut(SharedPreferences preferences) {
        if (preferences == null) {
            return;
        }
        preferences.edit().putString(DLNA_INIT_CONFIG, MultiscreenConfig.DLNA_INIT_CONFIG).apply();
        preferences.edit().putBoolean(DLNA_LOG_DEBUG, MultiscreenConfig.DLNA_LOG_DEBUG).apply();
        preferences.edit().putBoolean(DLNA_SUPPORT, MultiscreenConfig.DLNA_SUPPORT).apply();
    }

    /**
     * A null file yields defValue, which lets callers pass the possibly absent old file without
     * checks.
     */
    private static String get(SharedPreferences preferences, String key, String defValue) {
        if (preferences == null) {
            return defValue;
        }
        return preferences.getString(key, defValue);
    }

    private static boolean getBoolean(SharedPreferences preferences, String key, boolean defValue) {
        if (preferences == null) {
            return defValue;
        }
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Builds the fallback config JSON. An IllegalStateException from the runtime init is ignored,
     * and a failed version lookup only omits appVersion, so the remaining keys are still added.
     */
    private static String buildDlnaConfig(Context context) {
        JSONObject config = new JSONObject();
        try {
            AppRuntimeEnv.get().init(context.getApplicationContext());
        } catch (IllegalStateException ex) {
            // Do nothing
        }
        try {
            config.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ex) {
            // Do nothing
        }

        config.put("deviceName", "客厅的奇异果TV");
        // Runs after the AppRuntimeEnv init attempt above.
        config.put("deviceId", DeviceUtils.getDeviceId());
        config.put("iconPath", "http://static.cdn.example/tv/app/brand/20170401/brandicon.png");

        return config.toJSONString();
    }
}
