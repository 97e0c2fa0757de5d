// Stand-in for the TV host app's runtime environment: the application context, set once.
package com.norlelor.video.lib.framework.core.env;

import android.content.Context;

public class AppRuntimeEnv {
    private static final AppRuntimeEnv sInstance = new AppRuntimeEnv();
    private Context mApplicationContext;

    public static AppRuntimeEnv get() {
        return sInstance;
    }

    public synchronized void init(Context applicationContext) {
        if (mApplicationContext != null) {
            throw new IllegalStateException("AppRuntimeEnv already initialized");
        }
        mApplicationContext = applicationContext;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
