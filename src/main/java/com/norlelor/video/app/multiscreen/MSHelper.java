/*
 * Runs a push-screen service through PSServiceManager on a dedicated HandlerThread. The public
 * calls startAsync, stop and onNetWorkChange only post messages, and WorkHandler carries out init,
 * start, stop and IP-change handling one message at a time on that thread. setServiceConfig has to
 * come before a start does anything useful: initServer skips service setup while psConfigInfo is
 * null, and startAsync ignores the call while mName is still empty. Once initServer runs, it
 * schedules a self-repeating state log every 15 seconds. The fields isLaunching, hasInit and mIp
 * are shared between caller threads and the worker, and they decide whether a network change
 * restarts the service in place or reinitializes it.
 */
package com.norlelor.video.app.multiscreen;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.norlelor.report.sdk.core.error.ErrorType;
import com.norlelor.video.app.multiscreen.model.PSConfig;
import com.norlelor.video.app.multiscreen.util.ContextProfile;
import com.norlelor.video.app.multiscreen.util.MSLog;
import com.norlelor.video.app.multiscreen.util.NetProfile;
import com.norlelor.video.app.multiscreen.util.RunningState;
import com.norlelor.video.lib.share.ifmanager.GetInterfaceTools;
import com.landerel.gala.PSConfigInfo;
import com.landerel.gala.PSServiceManager;
import com.landerel.gala.util.PSLogUtilsListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MSHelper
{

    /**
     * Each feature constant is a distinct single bit, so any combination can be ORed into the
     * bitmap that mFeature advertises without two features colliding.
     */
    public static final int EARPHONE = 0x00000080;
    public static final int SUBTITLE = 0x00000100;
    public static final int DANMAKU_SETTING = 0x10000000;
    public static final int CEC = 0x00000200;
    public static final int IGNORE_WIFI = 0x00000400;
    public static final int HDMI_OUTPUT_ZOOM = 0x00000800;
    public static final int DEVICE_REBOOT = 0x00002000;
    public static final int FEEDBACK = 0x00000040;
    public static final int DEVICE_RENAME = 0x00000010;
    public static final int DEVICE_UPDATE_CHECK = 0x00000020;
    // qimo对设备播放控制
    public static final int QIMO_NETVIDEO_PUSH = 0x00000008;
    public static final int QIMO_VIDEO_PUSH = 0x00000001;
    public static final int QIMO_PICTURE_PUSH = 0x00000002;
    public static final int REMOTE_FORBID = 0x00001000;
    public static final int REMOTE_FORBID_INDIVIDUAL = 0x00004000;
    public static final int SCREEN_CAPTURE = 0x00008000;
    public static final int MIRROR_QUALITY = 0x00020000;
    public static final int DELAY_EXIT_VIDEO = 0x00100000;
    // 播放倍速
    public static final int PLAYBACK_SPEED = 0x00080000;
    // 画面缩放
    public static final int PICTURE_ZOOM = 0x00040000;
    public static final int QIMO_OFFLINE = 0x00010000;
    public static final int OFFLINE_CACHE = 0x00400000;
    // Wfd
    public static final int WIFI_DISPLAY = 0x00200000;

    /**
     * Fallback used by setName when the supplied name is null or empty.
     */
    private static final String DEFAULT_DEVICE_NAME = "TCL-GALA-TV";

    /**
     * Stays empty until setName runs, and startAsync refuses to launch while it is empty.
     */
    private String mName = "";
    private PSListenerImpl psListener = new PSListenerImpl();
    /**
     * Set by startAsync and cleared only at the end of doStart on the worker. While it is true,
     * further startAsync calls are dropped, and an IP change takes the full reinitialization path.
     */
    private boolean isLaunching = false;
    private PSConfig psConfigInfo;
    /**
     * Last non-null IP seen by setName. IPCHANGE_MSG compares against it to tell a reconnect on
     * the same address from a real address change.
     */
    private String mIp = "";
    /**
     * Set by initServer after PSServiceManager.init and cleared by doStop. The IP-change handler
     * uses it to decide whether a plain restart is enough.
     */
    private boolean hasInit = false;
    /**
     * Read only by getServiceStateInfo, which runs only on the worker thread, so this
     * non-thread-safe formatter is never used concurrently.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.CHINA);
    /**
     * ORs every feature bit into one int and keeps it as a decimal string. For example,
     * QIMO_VIDEO_PUSH | QIMO_PICTURE_PUSH alone would give 1 | 2 = 3, stored as "3".
     * setServiceConfig copies this string into the config's featureBitmap.
     */
    private String mFeature = String.valueOf(MSHelper.QIMO_PICTURE_PUSH
                    | MSHelper.QIMO_VIDEO_PUSH
                    | MSHelper.QIMO_NETVIDEO_PUSH
                    | MSHelper.DEVICE_UPDATE_CHECK
                    | MSHelper.DEVICE_REBOOT
                    | MSHelper.DEVICE_RENAME
                    | MSHelper.FEEDBACK
                    | MSHelper.EARPHONE
                    | MSHelper.SUBTITLE
                    | MSHelper.CEC
                    | MSHelper.IGNORE_WIFI
                    | MSHelper.HDMI_OUTPUT_ZOOM
                    | MSHelper.REMOTE_FORBID
                    | MSHelper.REMOTE_FORBID_INDIVIDUAL
                    | MSHelper.SCREEN_CAPTURE
                    | MSHelper.QIMO_OFFLINE
                    | MSHelper.PICTURE_ZOOM
                    | MSHelper.MIRROR_QUALITY
                    | MSHelper.DELAY_EXIT_VIDEO
                    | MSHelper.PLAYBACK_SPEED
                    | MSHelper.WIFI_DISPLAY
                    | MSHelper.OFFLINE_CACHE
                    | MSHelper.DANMAKU_SETTING);

    private static final int START_MSG = 1;
    private static final int STOP_MSG = 2;
    private static final int IPCHANGE_MSG = 4;
    private static final int CHECK_SERVICE_STATE_MSG = 5;
    /**
     * 15 000 ms between two CHECK_SERVICE_STATE_MSG log entries.
     */
    private static final long CHECK_SERVICE_STATE_INTERVAL = 15 * 1000L;

    private WorkHandler mWorkHandler;

    private static final String THREAD_NAME = "Multiscreen_thread";


    /**
     * Normalizes the name, then reads the current IP. If no IP is available it returns early, so
     * mIp and the config's deviceName keep their old values. Otherwise deviceName becomes the bare
     * name plus the IP identity in parentheses. Callers pass the bare mName rather than deviceName
     * so the suffix is rebuilt each time instead of stacking.
     */
    public void setName(String name)
    {
        if (name != null && !"".equals(name))
            this.mName = name;
        else
            this.mName = DEFAULT_DEVICE_NAME;

        String ip = NetProfile.getIp();
        if (ip == null)
        {
            return;
        }

        this.mIp = ip;
        if (psConfigInfo != null)
        {
            psConfigInfo.deviceName = mName + "(" + NetProfile.getIpIndentity(ip) + ")";
        }

    }

    /**
     * Runs on the worker for IPCHANGE_MSG. It refreshes name and IP first so initServer picks up
     * the new interface, then stops and restarts the service on the new configuration.
     */
    public void onIpChange(String name)
    {
        MSLog.log("MSHelper, onIpChange", MSLog.LogType.BASE);
        setName(name);
        initServer();
        reSetServer();
    }

    /**
     * Synchronized so the isLaunching check and set cannot interleave between callers. The actual
     * work happens later in START_MSG on the worker, which is what eventually clears isLaunching
     * again.
     */
    public synchronized void startAsync()
    {
        MSLog.log("MultiScreen start", MSLog.LogType.BASE);
        if (isLaunching || mName.isEmpty())
        {
            MSLog.log("Returned unexpected isLaunching=" + isLaunching + ", mName=" + mName, MSLog.LogType.BASE);
            return;
        }
        isLaunching = true;
        MSLog.log("MultiScreen ready to send msg " + START_MSG, MSLog.LogType.BASE);
        mWorkHandler.sendEmptyMessage(START_MSG);
    }

    /**
     * Only posts the event. The worker decides between a plain restart and a full
     * reinitialization.
     */
    public synchronized void onNetWorkChange()
    {
        MSLog.log("MultiScreen ready to send msg " + IPCHANGE_MSG, MSLog.LogType.BASE);
        mWorkHandler.sendEmptyMessage(IPCHANGE_MSG);
    }

    /**
     * Runs after initServer on the worker. If the network is up now or after one retry, it
     * restarts the service and then sleeps 5 s. Because isLaunching stays true for that pause,
     * startAsync calls made meanwhile are ignored, and queued messages wait behind it. If the
     * network never comes up, the service is not started, but isLaunching is still cleared so a
     * later startAsync can retry.
     */
    private void doStart()
    {
        Context ctx = ContextProfile.get().getContext();

        MSLog.log("doStart and check Network", MSLog.LogType.BASE);
        if (twiceNetworkAvaliable(ctx))
        {
            MSLog.log("installDlna", MSLog.LogType.BASE);
            reSetServer();
            delay(5000);
        }
        this.isLaunching = false;
    }

    /**
     * Returns true if the first check passes, or if a second check after a 5 s sleep passes. It
     * blocks the worker for up to 5 s.
     */
    private boolean twiceNetworkAvaliable(Context ctx)
    {
        if (!NetProfile.isAvaliable(ctx))
        {
            this.delay(5000);
            if (!NetProfile.isAvaliable(ctx))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Posted to the same queue as start messages, so it is handled only after any start already
     * queued or running has finished.
     */
    public void stop()
    {
        mWorkHandler.sendEmptyMessage(STOP_MSG);
    }

    /**
     * Clearing hasInit forces the next IP change through onIpChange, which calls
     * PSServiceManager.init again instead of only restarting.
     */
    private void doStop()
    {
        MSLog.log("doStop()!! stopService", MSLog.LogType.BASE);
        PSServiceManager.getInstance().stopService();
        this.hasInit = false;
    }

    /**
     * Sleeps the calling thread, which is the worker in every caller here. An interruption ends
     * the sleep early and is only logged.
     */
    private void delay(int time)
    {
        try
        {
            Thread.sleep(time);
        } catch (InterruptedException e)
        {
            MSLog.log("MSHelper delay() " + e.toString(), MSLog.LogType.BASE);
        }

    }

    /**
     * Bound to the HandlerThread looper, so init, start, stop and state checks never run
     * concurrently with each other.
     */
    private class WorkHandler extends Handler
    {

        public WorkHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MSLog.log("WorkHandler receive msg " + msg.what);
            // Any exception from a case is logged, then the service is stopped and started again
            // directly on the worker. doStart clears isLaunching on this path as well.
            try
            {
                switch (msg.what)
                {
                    case START_MSG:
                        initServer();
                        MSHelper.this.doStart();
                        break;
                    case STOP_MSG:
                        doStop();
                        break;
                    case CHECK_SERVICE_STATE_MSG:
                        MSLog.log(getServiceStateInfo(), MSLog.LogType.BASE);
                        // Removing before re-posting keeps at most one pending check, even when
                        // initServer also posts one.
                        removeMessages(CHECK_SERVICE_STATE_MSG);
                        sendEmptyMessageDelayed(CHECK_SERVICE_STATE_MSG, CHECK_SERVICE_STATE_INTERVAL);
                        break;
                    case IPCHANGE_MSG:

                        // NetProfile.getIp may return null, and mIp.equals(null) is false, so a
                        // null address also takes the onIpChange path.
                        String ip = NetProfile.getIp();

                        // Same address, already initialized and not launching means only a service
                        // restart; the return skips onIpChange. For example, reconnecting to Wi-Fi
                        // with the same IP restarts in place, while a new IP or a
                        // not-yet-initialized helper goes through full reinitialization.
                        if (mIp.equals(ip) && hasInit && !isLaunching)
                        {
                            PSServiceManager.getInstance().stopService();
                            PSServiceManager.getInstance().startService();
                            return;
                        }

                        onIpChange(mName);
                        break;

                    default:
                        break;
                }
            } catch (Exception e)
            {
                MSLog.log("MSHelper handleMessage() " + e.toString(), MSLog.LogType.BASE);
                doStop();
                doStart();
            }
        }
    }

    /**
     * HandlerThread.getLooper blocks until the new thread's looper exists, so mWorkHandler can
     * accept messages as soon as the constructor returns.
     */
    public MSHelper()
    {
        HandlerThread workThread = new HandlerThread(THREAD_NAME);
        workThread.start();
        mWorkHandler = new WorkHandler(workThread.getLooper());
    }

    /**
     * A timestamp of 0 or less prints as "0"; any positive value is formatted as
     * yyyy/MM/dd-HH:mm:ss.
     */
    private String getServiceStateInfo()
    {
        String lastConnStr = "0";
        String lastDiscoStr = "0";
        if (RunningState.sLastConnectTimeStamp > 0)
        {
            lastConnStr = mDateFormat.format(new Date(RunningState.sLastConnectTimeStamp));
        }
        if (RunningState.sLastDisconnectTimeStamp > 0)
        {
            lastDiscoStr = mDateFormat.format(new Date(RunningState.sLastDisconnectTimeStamp));
        }

        return "check push screen service state={connect=" + RunningState.isPhoneConnected + ", pid="
                        + android.os.Process.myPid()
                        + ", lastConn=" + lastConnStr
                        + ", lastDisco=" + lastDiscoStr
                        + "}";
    }

    /**
     * Keeps the config by reference and overwrites its featureBitmap with mFeature. setName then
     * rewrites deviceName with the IP suffix when an IP is available, and both QIMO and DLNA
     * services are selected. This must run before startAsync, which needs mName set.
     */
    public void setServiceConfig(PSConfig configInfo)
    {
        this.psConfigInfo = configInfo;
        configInfo.featureBitmap = mFeature;
        this.setName(psConfigInfo.deviceName);
        configInfo.setTargetService(PSConfigInfo.QIMO_SERVICE | PSConfigInfo.DLNA_SERVICE);
    }

    /**
     * Without a config it does nothing, and hasInit and the state check stay as they were.
     * Otherwise it refreshes targetInterface from the current network, registers the listeners and
     * inits PSServiceManager, then marks hasInit and immediately starts a fresh periodic state
     * check.
     */
    private void initServer()
    {
        if (psConfigInfo == null)
        {
            MSLog.log("initServer, psConfigInfo is null", MSLog.LogType.BASE);
            return;
        }

        psConfigInfo.targetInterface = NetProfile.getInterface();

        MSLog.log("initServer, config:" + psConfigInfo, MSLog.LogType.BASE);
        PSServiceManager.getInstance().setPSLogUtilsListener(mPSLogUtilsListener);
        PSServiceManager.getInstance().init(ContextProfile.get().getContext(),
                this.psConfigInfo,
                new ServiceStateListenerImpl(),
                psListener,
                mPsPingBackListener);
        hasInit = true;
        mWorkHandler.removeMessages(CHECK_SERVICE_STATE_MSG);
        mWorkHandler.sendEmptyMessage(CHECK_SERVICE_STATE_MSG);
    }

    /**
     * Stop before start, so the service restarts even if it was already running. Used after the
     * network check in doStart and after reinitialization in onIpChange.
     */
    private void reSetServer()
    {
        MSLog.log("MSHelper,reSetServer()", MSLog.LogType.BASE);
        PSServiceManager.getInstance().stopService();
        PSServiceManager.getInstance().startService();
    }

    /**
     * Every snapshot is logged, but only type 0 also files an error record through the log record
     * provider.
     */
    private PSLogUtilsListener mPSLogUtilsListener = new PSLogUtilsListener()
    {

        // 0 -- PushScreenService start。
        @Override
        public void onSnapshot(int type)
        {
            MSLog.log("mPSLogUtilsListener onSnapshot type=" + type, MSLog.LogType.BASE);
            if (0 == type) {
                GetInterfaceTools.getILogRecordProvider().snapError(ErrorType.PUSHSCREEN_SERVICE_START);
            }
            
        }
    };

    /**
     * A null map is ignored. Maps carrying diy_dlna_ad_step are enriched by onPhoneAdCall, and all
     * others are sent as they are; both routes end in sendQosPingBack, which rejects maps without
     * a non-empty ct.
     */
    private PSServiceManager.PingbackCallback mPsPingBackListener = new PSServiceManager.PingbackCallback() {
        @Override
        public void onPingbackEvent(Map<String, String> map) {
            MSLog.log("MSHelper onPingbackEvent() map=" + map, MSLog.LogType.BASE);
            if (map == null) {
                return;
            }
            if (map.containsKey("diy_dlna_ad_step")) {
                MSPingback.onPhoneAdCall(map);
            } else {
                MSPingback.sendQosPingBack(map);
            }
        }
    };

}
