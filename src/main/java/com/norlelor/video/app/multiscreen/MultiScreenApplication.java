/*
 * Application subclass whose onCreate only runs the platform's default startup.
 */
package com.norlelor.video.app.multiscreen;

import android.app.Application;

public class MultiScreenApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
