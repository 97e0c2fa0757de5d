/*
 * Singleton registered as the IMultiscreenStartApiLocal module. It runs the same start sequence as
 * MultiscreenStartApi: it stores the context, loads preferences and then starts DlnaInitHelper. It
 * also reports the id of whichever process hosts it.
 */
package com.norlelor.video.app.multiscreen;

import android.content.Context;
import android.os.Process;

import com.norlelor.annotation.module.Module;
import com.norlelor.video.app.multiscreen.util.ContextProfile;
import com.norlelor.video.lib.framework.core.utils.LogUtils;
import com.norlelor.video.lib.share.push.multiscreen.api.IMultiscreenStartApiLocal;

@Module(api = IMultiscreenStartApiLocal.class, v2 = true, process = "ALL", value = "MultiscreenStartApiMainProcess")
public class MultiscreenStartApiLocal extends BaseMultiscreenStartApiMainProcessModule {

    /**
     * volatile lets the double-checked locking below publish a fully built instance.
     */
    private static volatile MultiscreenStartApiLocal sInstance;

    public static MultiscreenStartApiLocal getInstance() {
        if (sInstance == null) {
            synchronized (MultiscreenStartApiLocal.class) {
                if (sInstance == null) {
                    sInstance = new MultiscreenStartApiLocal();
                }
            }
        }
        return sInstance;
    }

    private MultiscreenStartApiLocal() {

    }

    @Override
    public int getPid() {
        // The annotation registers the module for all processes, so the value depends on the
        // calling process.
        return Process.myPid();
    }

    @Override
    public void startMultiscreen(Context context) {
        LogUtils.i("MultiscreenStartApi", "startMultiscreen, context = " + context);
        // The context is set before readAll and the helper run; a Throwable from any step is only
        // logged and not rethrown.
        try {
            ContextProfile.get().setContext(context);
            MultiscreenPreference.readAll(context);
            new DlnaInitHelper().start(context);
        } catch (Throwable e) {
            LogUtils.i("MultiscreenStartApiLocal", "startMultiscreen, " + e.toString());
        }
    }
}
