// Stand-in for the TV host app's data storage: its preference files are the context's own.
package com.norlelor.video.datastorage;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStorageManager {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
