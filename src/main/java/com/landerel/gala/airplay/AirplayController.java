package com.landerel.gala.airplay;

import com.landerel.gala.PSMessageListener;

/**
 * Registered with the AirPlay receiver by AirplayModule; what the receiver would report goes to
 * the listener.
 */
public class AirplayController {
    private final PSMessageListener mListener;

    public AirplayController(PSMessageListener listener) {
        mListener = listener;
    }
}
