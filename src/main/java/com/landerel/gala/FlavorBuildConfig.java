package com.landerel.gala;

/**
 * The SDK's build flavors, as BuildConfig.FLAVOR names them.
 */
public final class FlavorBuildConfig {
    public static final String FLAVOR_ott = "ott";
    public static final String FLAVOR_tvsdk = "tvsdk";
    public static final String FLAVOR_vr = "vr";
}
