package com.landerel.gala.qimo.impl;

import com.landerel.gala.PSMessageListener;

/**
 * Registered by QimoModule with the SDK's listener; no message of this program reaches it.
 */
public class StandardDLNAController {
    private final PSMessageListener mListener;

    public StandardDLNAController(PSMessageListener listener) {
        mListener = listener;
    }
}
