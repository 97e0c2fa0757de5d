/*
 * Answers network questions for the multiscreen code: whether an Ethernet or Wi-Fi link is up,
 * which IPv4 address and interface name to report, and a short identity cut from an address. getIp
 * and getInterface use the Context held by ContextProfile and return defaults when it is null.
 * getIp first asks PrivacyTVApi for a wireless address, falling back to the wired one. A scan of
 * all network interfaces then overrides that result whenever it finds a non-loopback IPv4 address.
 */
package com.norlelor.video.app.multiscreen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norlelor.video.lib.framework.core.privacy.PrivacyTVApi;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetProfile {
    /**
     * Returned in place of an address or identity when none can be found or parsed.
     */
    private static final String DEFAULT_NAME = "Guest";

    private static final String ETH = "eth0";
    private static final String WLAN = "wlan0";

    /**
     * True only for a connected Ethernet or Wi-Fi network; mobile and other types give false. A
     * failing getActiveNetworkInfo counts as no network.
     */
    public static boolean isAvaliable(Context context) {
        boolean b = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        try {
        	networkInfo = manager.getActiveNetworkInfo();
        } catch (Exception e) {
        	networkInfo = null;
        }
        if (networkInfo != null && networkInfo.isConnected()) {
            MSLog.log("getType :" + networkInfo.getType());
            b = networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
                    || networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            MSLog.log("isAvaliable() " + b);
            return b;
        } else {
            MSLog.log("isAvaliable() " + false);
            return false;
        }
    }

    /**
     * Returns the last segment of the ip address as a number, or the default name if it can't be parsed.
     */
    public static String getIpIndentity(String ip) {
        String result = DEFAULT_NAME;
        try {
            if (ip.contains(".")) {
                result = ip.substring(ip.lastIndexOf(".") + 1);
                result = String.valueOf(Integer.parseInt(result));
            } else {
                result = String.valueOf(Integer.parseInt(ip));
            }
        } catch (Exception e) {
            result = DEFAULT_NAME;
        }

        return result;

    }

    public static String getIp() {
        String ip = DEFAULT_NAME;

        Context ctx = ContextProfile.get().getContext();

        if (ctx == null) {
            return ip;
        }

        // Kept only if the loop below finds no non-loopback IPv4 address on any interface.
        ip = getWirelessIpAddress(ctx);

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress ia = enumIpAddr.nextElement();
                    // Each match overwrites ip, so the last qualifying address across all
                    // interfaces wins, whichever interface it is on.
                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
                        ip = ia.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ip;
    }

    /**
     * Maps the active connection to an interface name. Wi-Fi gives wlan0, while every other type
     * and no connection give eth0; the result is used only for logging.
     */
    private static String getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        try {
        	networkInfo = manager.getActiveNetworkInfo();
        } catch (Exception e) {
        	networkInfo = null;
        }
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return WLAN;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return ETH;
            } else {
                return ETH;
            }
        } else {
            return ETH;
        }
    }

    public static String getInterface() {
        // Stays wlan0 unless an eth0 or wlan0 interface with an IPv4 address is found, even when
        // neither interface exists.
        String name = WLAN;

        Context ctx = ContextProfile.get().getContext();

        if (ctx == null) {
            return WLAN;
        }

        try {
            MSLog.log("network state = " + getNetWorkState(ctx), MSLog.LogType.PARAMETER);

            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                // Names are matched in lower case, but the returned name keeps the interface's own
                // case.
                if (intf.getName().toLowerCase().equals(ETH)
                        || intf.getName().toLowerCase().equals(WLAN)) {
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress ia = enumIpAddr.nextElement();
                        if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
                            // Later matches overwrite earlier ones, so if both interfaces carry
                            // addresses, the one enumerated last is returned.
                            name = intf.getName();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        MSLog.log("getInterface: " + name, MSLog.LogType.PARAMETER);
        return name;

    }

    public static String getWirelessIpAddress(Context context) {
        String ip;
        try {
            // An exception and an empty result both fall through to the wired address.
            ip = PrivacyTVApi.Companion.getInstance().getWirelessIpAddress(context);
            if (!StringUtils.isEmpty(ip)) {
                return ip;
            }
        } catch (Exception e) {
        }
        return getWiredAddress(true);
    }

    public static String getWiredAddress(boolean restrictVersion) {
        return PrivacyTVApi.Companion.getInstance().getWiredAddress(restrictVersion);
    }
}
