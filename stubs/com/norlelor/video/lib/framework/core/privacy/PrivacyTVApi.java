// Stand-in for the TV host app's privacy gate to device data: each answer comes from Android's
// own services, through the application context of AppRuntimeEnv where none is given.
package com.norlelor.video.lib.framework.core.privacy;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.norlelor.video.lib.framework.core.env.AppRuntimeEnv;

import java.net.Inet4Address;
import java.util.List;

public class PrivacyTVApi {
    public static final Companion Companion = new Companion();
    private static final PrivacyTVApi sInstance = new PrivacyTVApi();

    public static final class Companion {
        public PrivacyTVApi getInstance() {
            return sInstance;
        }
    }

    private static Context context() {
        return AppRuntimeEnv.get().getApplicationContext();
    }

    public String getSSID() {
        WifiInfo info = wifiInfo(context());
        return info == null ? "" : info.getSSID();
    }

    public String getWirelessIpAddress(Context context) {
        WifiInfo info = wifiInfo(context);
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return "";
        }
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * The address of the Ethernet network, IPv4 only when restrictVersion; "" when there is none.
     */
    public String getWiredAddress(boolean restrictVersion) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            LinkProperties link = cm.getLinkProperties(network);
            if (caps == null || link == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                continue;
            }
            for (LinkAddress address : link.getLinkAddresses()) {
                if (!restrictVersion || address.getAddress() instanceof Inet4Address) {
                    return address.getAddress().getHostAddress();
                }
            }
        }
        return "";
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningAppProcesses();
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
