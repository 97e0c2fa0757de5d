package com.landerel.qimo;

import android.util.Log;

import com.landerel.dlna.DLNAListenerHandler;
import com.landerel.dlna.StandardDLNAListenerImpl;
import com.landerel.qplay.QPlayListenerImpl;
import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;

import java.util.Vector;

/**
 * Runs the device's media renderer: built on start with the device's name, address, uuid and type,
 * renamed and stopped here; the DLNA, QPlay and AV transport callbacks go with it.
 */
public class QimoHelper {
    private static final String TAG = "QimoHelper";
    private static final QimoHelper sInstance = new QimoHelper();

    private DLNAListenerHandler mDLNACallback;
    private QPlayListenerImpl mQPlayCallback;
    private StandardDLNAListenerImpl mAVTransportCallback;
    private String mDeviceId;
    private String mDeviceVersion;
    private int mIQiyiVersion;
    private int mIQiyiDevice;
    private String mAppVersion;
    private String mLinkedIP;
    private MediaRenderer mMediaRenderer;
    private String mIp;

    public static QimoHelper getInstance() {
        return sInstance;
    }

    public void registerDLNACallback(DLNAListenerHandler callback) {
        mDLNACallback = callback;
    }

    public void registerQPlayCallback(QPlayListenerImpl callback) {
        mQPlayCallback = callback;
    }

    public void registerAVTransportCallback(StandardDLNAListenerImpl callback) {
        mAVTransportCallback = callback;
    }

    public void setDeviceId(String deviceId, String deviceVersion) {
        mDeviceId = deviceId;
        mDeviceVersion = deviceVersion;
    }

    public void setIQiyiVersion(int version) {
        mIQiyiVersion = version;
    }

    public void setIQiyiDevice(int device) {
        mIQiyiDevice = device;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    /**
     * Starts a renderer named friendlyName on ipserver with the uuid in systemInfo, replacing one
     * already running; true once it listens.
     */
    public synchronized boolean start(String ipserver, String manuInfo, String modelInfo, String systemInfo,
            long versionInfo, String friendlyName, String manuUrl, String uDNPStr, String xDLNADoc,
            int featureBitmap) {
        stop();
        MediaRenderer renderer = new MediaRenderer(friendlyName, ipserver, systemInfo);
        renderer.setAVTransportListener(mAVTransportCallback);
        if (!renderer.start()) {
            return false;
        }
        mMediaRenderer = renderer;
        mIp = ipserver;
        Log.i(TAG, "renderer " + friendlyName + " started, features " + featureBitmap);
        return true;
    }

    public synchronized boolean stop() {
        if (mMediaRenderer != null) {
            mMediaRenderer.stop();
            mMediaRenderer = null;
            mIp = null;
        }
        return true;
    }

    public synchronized void setName(String name) {
        if (mMediaRenderer != null) {
            mMediaRenderer.setFriendlyName(name);
        }
    }

    /**
     * The phones linked to this device.
     */
    public synchronized Vector<String> getClientList() {
        Vector<String> clients = new Vector<>();
        if (mLinkedIP != null) {
            clients.add(mLinkedIP);
        }
        return clients;
    }

    public synchronized void setLinkedIP(String linkedIP) {
        mLinkedIP = linkedIP;
    }

    public synchronized MediaRenderer getMediaRenderer() {
        return mMediaRenderer;
    }

    /**
     * Hands a message for the connected phones to the renderer.
     */
    public synchronized void NotifyMessage(String message, boolean isBindOk) {
        if (mMediaRenderer != null) {
            mMediaRenderer.notifyMessage(message, isBindOk);
        }
    }

    /**
     * The address the renderer listens on, or null when it is not running.
     */
    public synchronized String getLanderelIP() {
        return mIp;
    }
}
