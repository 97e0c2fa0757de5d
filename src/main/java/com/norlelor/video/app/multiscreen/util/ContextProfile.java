/*
 * Process-wide holder for one Android Context, created lazily by the holder-class idiom on the
 * first get(); getContext returns null until setContext is called.
 */
package com.norlelor.video.app.multiscreen.util;

import android.content.Context;

public class ContextProfile {

    private ContextProfile() {}

    private Context mContext = null;

    public static ContextProfile get() {
        return SingletonHelper.instance;
    }

    public void setContext(Context c) {
        this.mContext = c;
    }

    public Context getContext() {
        return this.mContext;
    }

    private static class SingletonHelper {
        private static ContextProfile instance = new ContextProfile();
    }


}
