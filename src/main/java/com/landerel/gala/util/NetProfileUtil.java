package com.landerel.gala.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's IPv4 address and the interface that holds it.
 */
public class NetProfileUtil {

    /**
     * {address, interface name} of the first interface that is up and holds a non-loopback IPv4
     * address, or null when there is none.
     */
    public static String[] getIp(Context context) {
        return getIp(context, null);
    }

    /**
     * The same for the named interface only; null when it is missing, down or has no IPv4 address.
     */
    public static String[] getIp(Context context, String iface) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.isUp() || (iface != null && !iface.equals(intf.getName()))) {
                    continue;
                }
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return new String[] {address.getHostAddress(), intf.getName()};
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
