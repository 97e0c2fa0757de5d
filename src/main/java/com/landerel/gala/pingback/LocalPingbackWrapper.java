package com.landerel.gala.pingback;

/**
 * The identity the SDK's own pingbacks carry: device id and partner.
 */
public class LocalPingbackWrapper {
    private static String sDeviceId;
    private static String sPartner;

    public static void setDeviceIdFormMAC(String deviceId) {
        sDeviceId = deviceId;
    }

    public static void setPartner(String partner) {
        sPartner = partner;
    }
}
