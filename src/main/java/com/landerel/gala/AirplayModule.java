/*
 * Plugs AirPlay into the service module lifecycle: init loads three native decoder libraries,
 * either by name or from a configured directory, then registers a controller wrapping the listener
 * and gives the shared handler a receiver. start and stop delegate to that shared handler using
 * the config saved in init, so init must run first.
 */
package com.landerel.gala;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landerel.airplay.AirReceiver;
import com.landerel.airplay.SimpleAirplayReceiver;
import com.landerel.gala.airplay.AirplayController;
import com.landerel.gala.airplay.AirplayHandler;

public class AirplayModule extends ServiceModule {

    private static final String TAG = "AirplayModule";

    @Override
    public void init(PSMessageListener listener, PSConfigInfo mConfigInfo) {
        Log.d(TAG, "init Airplay[" + BuildConfig.AIRPLAY_COMMIT_ID + "]");

        this.mConfigInfo = mConfigInfo;

        // A null or empty path uses lookup by library name; any other value is treated as a
        // directory holding the .so files.
        if (TextUtils.isEmpty(this.mConfigInfo.extAirplayLibsPath)) {
            loadNativeLibs();
        } else {
            loadExtNativeLibs();
        }

        AirReceiver.registerController(new AirplayController(listener));

        AirplayHandler.getInstance().setAirplayReceiver(new SimpleAirplayReceiver());
    }

    private void loadNativeLibs() {
        Log.d(TAG, "loadNativeLibs start.....");
        try {
            System.loadLibrary("fpde");
            System.loadLibrary("aacdec");
            System.loadLibrary("alacdec");
            Log.d(TAG, "loadNativeLibs end.....");
        } catch (java.lang.Exception excp) {
            Log.d(TAG, "loadNativeLibs excp", excp);
        }
    }

    private void loadExtNativeLibs() {
        Log.d(TAG, "loadExtNativeLibs start.....");
        try {
            // The path is built by plain appending, so "/data/libs" gives "/data/libs/libfpde.so".
            System.load(mConfigInfo.extAirplayLibsPath + "/libfpde.so");
            System.load(mConfigInfo.extAirplayLibsPath + "/libaacdec.so");
            System.load(mConfigInfo.extAirplayLibsPath + "/libalacdec.so");
            Log.d(TAG, "loadExtNativeLibs end.....");
        } catch (java.lang.Exception excp) {
            Log.d(TAG, "loadExtNativeLibs excp", excp);
        }
    }

    @Override
    public boolean start(Context context) {
        // Stays false when the handler throws, so callers see a failed start.
        boolean result = false;
        try {
            result = AirplayHandler.getInstance().startAirplayService(mConfigInfo);
        } catch (java.lang.Exception excp) {
            Log.d(TAG, "airplay start excp", excp);
        }
        return result;
    }

    @Override
    public boolean stop() {
        try {
            AirplayHandler.getInstance().stopAirplayService();
        } catch (java.lang.Exception excp) {
            Log.d(TAG, "stop airplay excp", excp);
        }
        // Reports success even when stopping threw; the failure is only logged.
        return true;
    }
}
