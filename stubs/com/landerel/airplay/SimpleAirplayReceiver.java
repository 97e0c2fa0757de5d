// Stand-in for the AirPlay receiver library (native decoders). It is not rebuilt: its start
// answers false, so no AirPlay runs here, and the player events handed to it are only logged.
package com.landerel.airplay;

import android.util.Log;

public class SimpleAirplayReceiver {
    private static final String TAG = "SimpleAirplayReceiver";

    public boolean start(String deviceName) {
        Log.i(TAG, "no AirPlay receiver here, not started for " + deviceName);
        return false;
    }

    public void stop() {
        Log.i(TAG, "stop");
    }

    public void onPlayerEvent(String event, Object value) {
        Log.i(TAG, event + " " + value);
    }
}
