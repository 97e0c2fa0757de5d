package com.landerel.gala;

import android.content.Context;

/**
 * One projection service (Qimo/DLNA, AirPlay) as PSServiceManager drives it: init, then start and
 * stop as often as needed.
 */
public abstract class ServiceModule {
    protected PSConfigInfo mConfigInfo;

    public abstract void init(PSMessageListener listener, PSConfigInfo configInfo);

    public abstract boolean start(Context context);

    public abstract boolean stop();
}
