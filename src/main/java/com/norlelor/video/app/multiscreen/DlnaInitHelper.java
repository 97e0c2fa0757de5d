/*
 * Starts the DLNA side of multiscreen when MultiscreenConfig enables it: it sets the log flag,
 * initialises MultiScreenHelper with the context and config, and then starts it asynchronously.
 */
package com.norlelor.video.app.multiscreen;

import android.content.Context;

import com.norlelor.video.lib.framework.core.utils.LogUtils;

public class DlnaInitHelper {
    private static final String TAG = "multiscreen/init";
    public DlnaInitHelper(){

    }
    public void start(Context context) {
        if(MultiscreenConfig.DLNA_SUPPORT) {
            MultiScreenHelper.getInstance().setDlnaLogEnabled(MultiscreenConfig.DLNA_LOG_DEBUG);
            MultiScreenHelper.getInstance().init(context, MultiscreenConfig.DLNA_INIT_CONFIG);
            MultiScreenHelper.getInstance().startAsync();
        }else{
            // When DLNA is disabled, this only logs the flag.
            LogUtils.i(TAG,"is support?"+MultiscreenConfig.DLNA_SUPPORT);
        }
    }
}
