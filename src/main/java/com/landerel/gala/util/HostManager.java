package com.landerel.gala.util;

/**
 * Where the SDK's servers are: the base (scheme, host and port) of their URLs. The system property
 * landerel.api.host points them elsewhere, e.g. at a server on this machine.
 */
public class HostManager {
    private static final String DEFAULT_API_HOST = "https://api.vendor.example";
    private static final HostManager sInstance = new HostManager();

    private boolean mTvDomain;

    public static HostManager getInstance() {
        return sInstance;
    }

    public void setTvDomain(boolean tvDomain) {
        mTvDomain = tvDomain;
    }

    public String getApiHost() {
        return System.getProperty("landerel.api.host", DEFAULT_API_HOST);
    }
}
