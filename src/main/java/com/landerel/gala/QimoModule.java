/*
 * Connects the protocol stacks to a single PSMessageListener. init stores the config, picks the
 * advertised UPnP device type, installs DLNA and QPlay controllers in DLNAListenerHandler,
 * registers Qimo long-message, quick-message and connection listeners on their adapters, and
 * initializes QimoHandler with the device fields. start and stop delegate to QimoHandler and catch
 * exceptions. start relies on the mConfigInfo set in init, so init must run first.
 */
package com.landerel.gala;

import android.content.Context;
import android.util.Log;

import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;
import com.norlelor.video.lib.framework.core.utils.LogUtils;
import com.landerel.dlna.DLNAListenerHandler;
import com.landerel.gala.qimo.QimoHandler;
import com.landerel.gala.qimo.impl.QPlayController;
import com.landerel.gala.qimo.impl.QimoConnectionListener;
import com.landerel.gala.qimo.impl.QimoLongMessageListener;
import com.landerel.gala.qimo.impl.QimoQuickMessageListener;
import com.landerel.gala.qimo.impl.StandardDLNAController;
import com.landerel.qimo.LongMessageAdapter;
import com.landerel.qimo.QimoConnectionAdapter;
import com.landerel.qimo.QuickMessageAdapter;
import com.landerel.qimo.SimpleQimoReceiver;

public class QimoModule extends ServiceModule {

    private static final String TAG = "QimoModule";

    @Override
    public void init(PSMessageListener listener, PSConfigInfo mConfigInfo) {
        this.mConfigInfo = mConfigInfo;
        // When the DLNA bit is set, the standard MediaRenderer:1 type is advertised, and otherwise
        // a custom device type is used. DEVICE_TYPE is a static field, so the choice applies to
        // every MediaRenderer in the process.
        if (this.mConfigInfo.includeService(PSConfigInfo.DLNA_SERVICE)) {
            MediaRenderer.DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
        } else {
            MediaRenderer.DEVICE_TYPE = "urn:schemas-upnp-org:device:IQIYIBOX:1";
        }
        // DLNA  MiracastService模块
        StandardDLNAController dlnaController = new StandardDLNAController(listener);
        DLNAListenerHandler.getInstance().setDLNAController(dlnaController);
        QPlayController qplayController = new QPlayController(listener);
        DLNAListenerHandler.getInstance().setQPlayController(qplayController);

        // Qimo设备端
        QimoLongMessageListener qimoLongMessageListener = new QimoLongMessageListener(listener);
        QimoQuickMessageListener qimoQuickMessageListener = new QimoQuickMessageListener(listener);
        QimoConnectionListener qimoConnectionListener = new QimoConnectionListener(listener);

        LongMessageAdapter.getInstance().setQimoListener(qimoLongMessageListener);
        QuickMessageAdapter.getInstance().setQimoQuickListener(qimoQuickMessageListener);
        QimoConnectionAdapter.getInstance().setQimoConnectionListener(qimoConnectionListener);

        // Sets the receiver, then calls onInit with deviceId, an empty string, mGalaVersion,
        // mGalaDevice and appVersion. The version and device values are the ones fixConfigInfo
        // derived unless the caller changed them afterwards.
        QimoHandler.getInstance().setQimoReceiver(SimpleQimoReceiver.getInstance());
        QimoHandler.getInstance().onInit(mConfigInfo.deviceId, "", mConfigInfo.mGalaVersion, mConfigInfo.mGalaDevice, mConfigInfo.appVersion);
    }

    @Override
    public boolean start(Context context) {
        // Returns false both when the service reports failure and when it throws, because the
        // exception is only logged.
        boolean ret = false;
        try {
            ret = QimoHandler.getInstance().startQimoService(context, mConfigInfo);
        } catch (Exception e) {
            LogUtils.i(TAG, "qimo start excp", e);
        }
        return ret;
    }

    @Override
    public boolean stop() {
        // Returns true even if stopQimoService threw, since the exception is only logged.
        try {
            QimoHandler.getInstance().stopQimoService();
        } catch (Exception e) {
            Log.d(TAG, "stop qimo excp", e);
        }
        return true;
    }

}
