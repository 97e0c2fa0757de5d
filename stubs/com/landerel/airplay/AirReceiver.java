// Stand-in for the AirPlay receiver library (native decoders): it keeps the controller it is
// given. No AirPlay runs here.
package com.landerel.airplay;

public class AirReceiver {
    private static Object sController;

    public static void registerController(Object controller) {
        sController = controller;
    }
}
