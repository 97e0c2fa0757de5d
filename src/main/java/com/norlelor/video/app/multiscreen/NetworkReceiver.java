/*
 * Lets MSHelper react to connectivity changes. A field holding a non-null context doubles as the
 * registered flag, so register and unregister can each be called more than once.
 */
package com.norlelor.video.app.multiscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.norlelor.video.app.multiscreen.util.MSLog;
import com.norlelor.video.app.multiscreen.util.NetProfile;

/**
 * While registered, tells MSHelper of each connectivity change that leaves Wi-Fi or Ethernet up.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private final MSHelper mHelper;
    /**
     * Set only while the receiver is registered, and used again to unregister it.
     */
    private Context mContext;

    public NetworkReceiver(MSHelper helper) {
        mHelper = helper;
    }

    /**
     * Registers once, however often it is called.
     */
    public synchronized void register(Context context) {
        if (mContext != null) {
            return;
        }
        // The application context is stored, so the receiver does not keep an activity or service
        // context alive.
        mContext = context.getApplicationContext();
        mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unregister() {
        if (mContext != null) {
            mContext.unregisterReceiver(this);
            // Clearing the field lets a later register call register the receiver again.
            mContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MSLog.log("NetworkReceiver " + intent.getAction(), MSLog.LogType.BASE);
        // Broadcasts for which NetProfile reports no available network are logged but never reach
        // the helper.
        if (NetProfile.isAvaliable(context)) {
            mHelper.onNetWorkChange();
        }
    }
}
