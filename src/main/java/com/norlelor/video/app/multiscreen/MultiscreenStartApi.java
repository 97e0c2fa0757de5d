/*
 * Process-wide singleton registered as the IMultiscreenStartApi module. startMultiscreen stores
 * the context, loads preferences into MultiscreenConfig and then starts DlnaInitHelper, in that
 * order.
 */
package com.norlelor.video.app.multiscreen;

import android.content.Context;

import com.norlelor.annotation.module.Module;
import com.norlelor.video.IMultiscreenStartApi;
import com.norlelor.video.app.multiscreen.util.ContextProfile;
import com.norlelor.video.lib.framework.core.utils.LogUtils;

@Module(api = IMultiscreenStartApi.class, v2 = true, process = "ALL", value = "MultiscreenStartApi")
public class MultiscreenStartApi extends BaseMultiscreenStartApiModule {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile MultiscreenStartApi sInstance;

    public static MultiscreenStartApi getInstance() {
        if (sInstance == null) {
            synchronized (MultiscreenStartApi.class) {
                if (sInstance == null) {
                    sInstance = new MultiscreenStartApi();
                }
            }
        }
        return sInstance;
    }

    private MultiscreenStartApi() {
    }

    @Override
    public void startMultiscreen(Context context) {
        LogUtils.i("MultiscreenStartApi", "startMultiscreen, context = " + context);
        // Any Throwable from these steps is logged at info level and swallowed, so the caller
        // never sees a startup failure.
        try {
            ContextProfile.get().setContext(context);
            MultiscreenPreference.readAll(context);
            new DlnaInitHelper().start(context);
        } catch (Throwable e) {
            LogUtils.i("MultiscreenStartApi", "startMultiscreen, " + e.toString());
        }
    }
}
