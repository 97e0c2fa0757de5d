// Stand-in for the DLNA device SDK's media renderer. It is not rebuilt here: it listens on a port
// of the device's address and answers what the device would announce, but sends and serves no
// UPnP or SSDP traffic.
package com.norlelor.android.dlna.sdk.mediarenderer;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaRenderer {
    private static final String TAG = "MediaRenderer";

    public static String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";

    private final String mAddress;
    private final String mUuid;
    private final String mType;
    private String mFriendlyName;
    private ServerSocket mServer;
    private String mTransportState = "STOPPED";
    private AVTransportListener mAVTransportListener;
    private final RenderingControl mRenderingControl = new RenderingControl();

    /**
     * What the renderer calls when a phone drives its AV transport.
     */
    public interface AVTransportListener {
    }

    public MediaRenderer(String friendlyName, String address, String uuid) {
        mFriendlyName = friendlyName;
        mAddress = address;
        mUuid = uuid;
        mType = DEVICE_TYPE;
    }

    public void setAVTransportListener(AVTransportListener listener) {
        mAVTransportListener = listener;
    }

    /**
     * Listens on a free port of the renderer's address; true once it does.
     */
    public synchronized boolean start() {
        try {
            mServer = new ServerSocket(0, 50, InetAddress.getByName(mAddress));
            Log.i(TAG, mFriendlyName + " listens on " + mAddress + ":" + mServer.getLocalPort());
            return true;
        } catch (IOException e) {
            Log.e(TAG, "start failed on " + mAddress, e);
            return false;
        }
    }

    public synchronized void stop() {
        if (mServer != null) {
            try {
                mServer.close();
            } catch (IOException e) {
                Log.w(TAG, "stop", e);
            }
            mServer = null;
        }
    }

    public synchronized void setFriendlyName(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    public synchronized String getFriendlyName() {
        return mFriendlyName;
    }

    public synchronized int getHTTPPort() {
        return mServer == null ? -1 : mServer.getLocalPort();
    }

    public synchronized void setTransportState(String state) {
        mTransportState = state;
    }

    public synchronized String getTransportState() {
        return mTransportState;
    }

    public void notifyMessage(String message, boolean isBindOk) {
        Log.i(TAG, "notify " + (isBindOk ? "bound" : "phones") + ": " + message);
    }

    public synchronized Map<String, String> getAnnounceSsdpHeaderMap() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("LOCATION", "http://" + mAddress + ":" + getHTTPPort() + "/description.xml");
        headers.put("NT", mType);
        headers.put("USN", "uuid:" + mUuid + "::" + mType);
        headers.put("SERVER", "Android/" + Build.VERSION.RELEASE + " UPnP/1.0 " + mFriendlyName);
        return headers;
    }

    public RenderingControl getRenderingControl() {
        return mRenderingControl;
    }

    public static class RenderingControl {
        private int mVolume;
        private boolean mMute;

        public synchronized void setVolumeState(int volume, boolean mute) {
            mVolume = volume;
            mMute = mute;
        }
    }
}
