/*
 * Keeps one shared manager that sets up, starts and stops the qimo, airplay and DLNA services, and
 * records which of them are running as bits in a mask. init must run before startService: it
 * stores the filled-in config, sets the CommonUtil statics, hands the listener to the qimo module
 * and creates the worker handler. startService then posts either a media-center boot sequence
 * (tvsdk flavor) or a direct start, and all start and stop work runs as messages on the
 * service_state_thread. A start fetches cloud-control flags, removes disabled bits from the target
 * mask, starts each module, stores what came up and retries once if the target is not met. A
 * static VideoSourceHolder maps a URL to a video source name using a keyword list that is cached
 * on disk for a day, and clear() tears everything down so that init is needed again.
 */
package com.landerel.gala;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.norlelor.video.lib.framework.core.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.landerel.gala.pingback.LocalPingbackWrapper;
import com.landerel.gala.pingback.VideoSourceInfo;
import com.landerel.gala.qimo.QimoHandler;
import com.landerel.utils.CommonUtil;
import com.landerel.gala.util.HostManager;
import com.landerel.gala.util.PSLogUtilsListener;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * State is shared between callers of the public methods, the binder callbacks and the
 * service_state_thread handler; of these, only init, startService and stopService are
 * synchronized.
 */
public class PSServiceManager
{
    public static final String TAG = "PSServiceManager";

    public static final String VERSION = "2.6.0";

    /**
     * Holds the filled-in copy built in init; clear() sets it to null, and after that
     * handleMessage drops every message.
     */
    private PSConfigInfo mConfigInfo;
    private ServiceStateCallback mServiceStateCallback;
    private PSMessageListener mPSListener;
    private PSLogUtilsListener mPSLogUtilsListener;
    /**
     * This weak reference is also handed to VideoSourceHolder on MSG_START_SERVICE, so both read
     * the same Context.
     */
    private WeakReference<Context> mContextWrapper;
    /**
     * Static so that getVideoSource works without an instance; it gets a context only on the first
     * MSG_START_SERVICE, and until it holds content, lookups start a fetch and return an empty
     * string.
     */
    private static VideoSourceHolder mSourceHolder = new VideoSourceHolder();
    private static PSServiceManager mInstance;

    /**
     * These message codes are handled only by ServiceStateHandler, and they all run one at a time
     * on its thread.
     */
    private static final int MSG_STOP_SERVICE = 4;
    private static final int MSG_START_SERVICE = 5;
    private static final int MSG_RETRY_START = 6;
    private static final int MSG_BOOT_MEDIACENTER = 7;
    private Handler mServiceStateHandler;

    /**
     * Set and reset by the ServiceConnection and DeathRecipient callbacks; it guards both the
     * rebind attempts and the unbind in clear().
     */
    private boolean mMediaCenterStarted = false;
    private int mStartMediaCenterRetryCount = 0;
    /**
     * The boot handler binds while the count is 0, 1 or 2, so up to three binds run before it
     * gives up.
     */
    private final int START_MEDIACENTER_MAX_RETRY = 2;

    private QimoModule mQimoModule;
    private AirplayModule mAirplayModule;

    /**
     * Bitmask of the services that came up in the last start pass; a stop resets it to 0.
     */
    private int mLivingService;
    /**
     * Bitmask of the wanted services, taken from the config and then reduced by the cloud-control
     * flags in startServiceInner.
     */
    private int mTargetService;

    /**
     * These default to true, so a start enables every configured service when cloud control is
     * skipped or its request fails before the flags are rewritten.
     */
    private boolean cc_qimo_enable = true;
    private boolean cc_dlna_enable = true;
    private boolean cc_airplay_enable = true;

    /**
     * MSG_RETRY_START runs only while arg1 < MAX_RETRY; the first retry is posted with arg1 = 0,
     * so each start gets one retry.
     */
    private static final int MAX_RETRY = 1;

    /**
     * The qimo module is created here once, while the airplay module is created only when a start
     * first needs it.
     */
    private PSServiceManager()
    {
        mQimoModule = new QimoModule();
    }

    /**
     * Double-checked locking makes only the first caller build the instance, and later calls skip
     * the lock.
     */
    public static PSServiceManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (PSServiceManager.class)
            {
                if (null == mInstance)
                {
                    mInstance = new PSServiceManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Delegates to the shared holder; this static entry point needs no init call, but it gives
     * useful results only after the holder has content.
     */
    public static String getVideoSource(String url)
    {
        return mSourceHolder.getVideoSource(url);
    }

    /**
     * Must run before startService; calling it again replaces the config, context and callback,
     * but keeps the handler thread that already exists.
     */
    public synchronized void init(Context context, PSConfigInfo configInfo, ServiceStateCallback serviceStateCallback,
            PSMessageListener msgListener, PingbackCallback pingbackCallback)
    {
        LogUtils.i(TAG, "Init service SDK [7a67636], QIMO [5139aab]\nConfigInfo: " + new Gson().toJson(configInfo));
        LogUtils.i(TAG, "Build Flavor [" + BuildConfig.FLAVOR + "]");
        LogUtils.i(TAG, "SDK Print Version [" + VERSION + "]");
        mContextWrapper = new WeakReference<Context>(context);
        // The rest of init reads the filled-in copy rather than the caller's object, and the
        // CommonUtil statics below are copied from it.
        mConfigInfo = configInfo.autofillConfigInfo(mContextWrapper);

        CommonUtil.FEATURE_BITMAP = mConfigInfo.featureBitmap;
        CommonUtil.APP_VERSION = mConfigInfo.appVersion;
        CommonUtil.DEVICE_VERSION = mConfigInfo.hardVersion;
        CommonUtil.DEVICE_ID = mConfigInfo.deviceId;
        CommonUtil.DEVICE_NAME = mConfigInfo.deviceName;

        HostManager.getInstance().setTvDomain(mConfigInfo.useTvDomain());
        // The pingback device id is the part of user2String before its first underscore, followed
        // by an underscore and the MD5 of the device id; for example, a user string "a_b" gives
        // "a_" plus that hash.
        LocalPingbackWrapper.setDeviceIdFormMAC(mConfigInfo.user2String().split("_")[0] + "_" + CommonUtil.getMD5String(CommonUtil.DEVICE_ID));
        LocalPingbackWrapper.setPartner(mConfigInfo.user2String());

        mServiceStateCallback = serviceStateCallback;
        // initPlugin has to come after mConfigInfo is set, because the qimo module is given that
        // config.
        initPlugin(msgListener);
        initServiceHandler();

        PSCallbackInfoManager.getInstance().setPingbackCallback(pingbackCallback);

        // The broadcast announces the start along with this package and a proxy service class
        // name, for any receiver that listens for the action.
        Intent intent = new Intent();
        intent.setAction("com.landerel.gala.STARTED");
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("service_name", "com.landerel.service.LanderelConnectorServiceProxy");
        context.sendBroadcast(intent);

        LogUtils.i(TAG, "Init success! " + new Gson().toJson(mConfigInfo));
    }

    public void setPSLogUtilsListener(PSLogUtilsListener logUtilsListener)
    {
        mPSLogUtilsListener = logUtilsListener;
    }

    // 返回值表示云控请求是否成功，而不是表示对dlna/airplay/qimo的云配置结果。 
    public boolean checkCloudControl()
    {
        // The request body and store credentials depend on the build flavor, and flavors with no
        // cloud control skip the network call entirely.
        Log.i(TAG,"checkCloudControl...");

        String request_content = null;
        if (BuildConfig.FLAVOR.equals(FlavorBuildConfig.FLAVOR_tvsdk))
        {
            String base_string = "{\"storeId\":\"TVSDK_STORE_ID\",\"solutions\":[\"dmr_sdk_android\"],\"sign\":\"838a885d8a8293f2a43a3d10a9bf9f12\"}";
            String md5_input = "solutions=[dmr_sdk_android]&storeId=TVSDK_STORE_IDTVSDK_STORE_KEY";
            // The sign placeholder in the JSON body is swapped for the MD5 of md5_input before the
            // body is sent.
            request_content = base_string.replace("838a885d8a8293f2a43a3d10a9bf9f12", CommonUtil.getMD5String(md5_input));
        }
        else if (BuildConfig.FLAVOR.equals(FlavorBuildConfig.FLAVOR_ott))
        {
            String base_string = "{\"storeId\":\"OTT_STORE_ID\",\"solutions\":[\"dmr_sdk_android\"],\"sign\":\"c29a0b9d5c45596da995ac681cd63e2a\"}";
            String md5_input = "solutions=[dmr_sdk_android]&storeId=OTT_STORE_IDOTT_STORE_KEY";
            request_content = base_string.replace("c29a0b9d5c45596da995ac681cd63e2a", CommonUtil.getMD5String(md5_input));
        }
        else if (BuildConfig.FLAVOR.equals(FlavorBuildConfig.FLAVOR_vr))
        {
            String base_string = "{\"storeId\":\"VR_STORE_ID\",\"solutions\":[\"dmr_sdk_android\"],\"sign\":\"c29a0b9d5c45596da995ac681cd63e2a\"}";
            String md5_input = "solutions=[dmr_sdk_android]&storeId=VR_STORE_IDVR_STORE_KEY";
            request_content = base_string.replace("c29a0b9d5c45596da995ac681cd63e2a", CommonUtil.getMD5String(md5_input));
        }
        else
        {
            // With no flavor match, all three services are enabled and true is returned, so the
            // start never waits on the network.
            cc_airplay_enable = true;
            cc_dlna_enable = true;
            cc_qimo_enable = true;
            Log.i(TAG,"checkCloudControl...no need");
            return true;
        }

        Log.i(TAG,"checkCloudControl...request_content ready");

        boolean isSuccess = false;

        try {

            // This runs on the service_state_thread during MSG_START_SERVICE, so the blocking
            // POST, with 5 s connect and read timeouts, stays off the caller's thread.
            URL url = new URL(HostManager.getInstance().getApiHost() + "/sdk/o/auth");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);

            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);

            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            httpURLConnection.connect();
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8"));
            out.write(request_content);
            out.close();

            int responseStatusCode = httpURLConnection.getResponseCode();
            LogUtils.i(TAG,"checkCloudControl...responseCode="+responseStatusCode);

            // On any status other than 200, the three flags keep whatever values they had before,
            // and the result stays false.
            if (responseStatusCode == HttpURLConnection.HTTP_OK)
            {
                byte[] readBytes = new byte[10240];
                int readSize = 0;
                ByteArrayOutputStream result = new ByteArrayOutputStream();

                InputStream is = httpURLConnection.getInputStream();
                while ((readSize = is.read(readBytes)) != -1)
                {
                    result.write(readBytes, 0, readSize);
                }

                is.close();
                String resp_content = new String(result.toByteArray(), "UTF-8");
                result.close();

                LogUtils.i(TAG,"checkCloudControl...resp_content="+resp_content);

                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(resp_content).getAsJsonObject();

                String resp_code = jsonObject.get("code").getAsString();
                // Only this response code counts as success; any other code leaves the flags
                // untouched.
                if (TextUtils.equals(resp_code,"NDSG00000"))
                {
                    isSuccess = true;

                    // All three flags are cleared first, so a service stays enabled only when an
                    // item names it with status "1"; if the list leaves a product out, that
                    // service is off.
                    cc_airplay_enable = false;
                    cc_dlna_enable = false;
                    cc_qimo_enable = false;

                    JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                    for (JsonElement e : jsonArray)
                    {
                        JsonObject item = (JsonObject)e;
                        String productId = item.get("productId").getAsString();
                        String status = item.get("status").getAsString();

                        Log.i(TAG,"checkCloudControl...curId="+productId+"...status="+status);

                        if ("airplay".equals(productId) && "1".equals(status))
                        {
                            cc_airplay_enable = true;
                        }
                        else if ("dlna".equals(productId) && "1".equals(status))
                        {
                            cc_dlna_enable = true;
                        }
                        else if ("qimo".equals(productId) && "1".equals(status))
                        {
                            cc_qimo_enable = true;
                        }
                    }
                }
                else
                {
                    isSuccess = false;
                }
            }
            else
            {
                LogUtils.e(TAG,"checkCloudControl...[Fail] response status code=" + responseStatusCode);
            }

        }
        catch (Exception e) {
            // Parse or network errors land here, and the flags keep the values they had before the
            // call.
            LogUtils.e(TAG,"IM_SignIn...[Exception]");
            e.printStackTrace();
        }

        LogUtils.i(TAG,"checkCloudControl...isSuccess="+isSuccess
            +"...cc_airplay_enable="+cc_airplay_enable
            +"...cc_dlna_enable="+cc_dlna_enable
            +"...cc_qimo_enable="+cc_qimo_enable);

        // The result is ignored in the start path, where only the cc_ flags that were set affect
        // startServiceInner.
        return isSuccess;
    }

    /**
     * Calling this more than once is harmless: once a handler exists, the existing thread is kept,
     * so repeated init calls don't start extra threads.
     */
    private void initServiceHandler()
    {
        if (mServiceStateHandler != null)
        {
            LogUtils.i(TAG, "service_state_thread running already");
            return;
        }

        HandlerThread worker = new HandlerThread("service_state_thread");
        worker.start();
        mServiceStateHandler = new ServiceStateHandler(worker.getLooper());
    }

    /**
     * Stores the listener for the airplay module, which gets it later, and initializes the qimo
     * module at once with the current config.
     */
    private void initPlugin(PSMessageListener msgListener)
    {
        mPSListener = msgListener;
        mQimoModule.init(msgListener, mConfigInfo);
    }

    /**
     * The connection only tracks whether the media-center service is bound, and it posts a new
     * boot round when the connection is lost.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            LogUtils.i(TAG, "onServiceConnected");
            mMediaCenterStarted = true;
            try
            {
                // Linking to the binder's death lets a crashed remote process trigger a rebind
                // even when no disconnect callback arrives.
                service.linkToDeath(mDeathRecipient, 0);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                LogUtils.w(TAG, "onServiceConnected RemoteException " + e.fillInStackTrace());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            LogUtils.i(TAG, "onServiceDisconnected");
            mMediaCenterStarted = false;
            mStartMediaCenterRetryCount = 0;
            // Disconnection resets the counter so a fresh round of three binds is tried, unless
            // clear() has dropped the handler.
            Handler handler = mServiceStateHandler;
            if (handler != null)
                handler.sendEmptyMessage(MSG_BOOT_MEDIACENTER);
        }
    };

    /**
     * Does the same as onServiceDisconnected: it marks the service down, resets the retry count
     * and posts MSG_BOOT_MEDIACENTER while the handler exists.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient()
    {
        @Override
        public void binderDied()
        {
            LogUtils.w(TAG, "binderDied");
            mMediaCenterStarted = false;
            mStartMediaCenterRetryCount = 0;
            Handler handler = mServiceStateHandler;
            if (handler != null)
                handler.sendEmptyMessage(MSG_BOOT_MEDIACENTER);
        }
    };

    /**
     * Skips the bind when already connected; BIND_AUTO_CREATE makes the system create the target
     * service if it is not running, and the result arrives later through mServiceConnection.
     */
    private void bindMediaCenterService()
    {
        if (mMediaCenterStarted)
            return;
        LogUtils.i(TAG, "Bind MultiscreenService to boot Mediacenter");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.landerel.app", "com.tvos.miscservice.MiscService"));
        mContextWrapper.get().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Requires init first; it returns true once a message is queued, and the actual start result
     * arrives later through the ServiceStateCallback methods.
     */
    public synchronized boolean startService()
    {
        LogUtils.i(TAG, "StartService " + mConfigInfo.targetService);
        // The target is set again on each call, so the cloud-control bits removed in an earlier
        // start pass are restored before this one filters them.
        mTargetService = mConfigInfo.getTargetService();

        if (mServiceStateHandler != null)
        {
            if (BuildConfig.FLAVOR.equals(FlavorBuildConfig.FLAVOR_tvsdk))
            {
                mServiceStateHandler.sendEmptyMessage(MSG_BOOT_MEDIACENTER);
            }
            else
            {
                mServiceStateHandler.sendEmptyMessage(MSG_START_SERVICE);
            }
            return true;
        }
        else
        {
            LogUtils.i(TAG, "start service fail");
        }
        return false;
    }

    /**
     * Does nothing when no handler exists, for example before init or after clear().
     */
    public synchronized void stopService()
    {
        LogUtils.i(TAG, "StopService");
        if (mServiceStateHandler != null)
        {
            mServiceStateHandler.sendEmptyMessage(MSG_STOP_SERVICE);
        }
    }

    /**
     * Not synchronized, so it can overlap startService or a message that is being handled;
     * dropping the handler first stops further queued work.
     */
    public void clear()
    {
        LogUtils.i(TAG, "clear");
        if (mServiceStateHandler != null)
        {
            // Pending messages are dropped, the thread is ended and the handler is nulled, so
            // startService returns false until init runs again.
            mServiceStateHandler.removeCallbacksAndMessages(null);
            mServiceStateHandler.getLooper().quit();
            mServiceStateHandler = null;
        }
        if (mServiceStateCallback != null)
        {
            mServiceStateCallback = null;
        }

        // Resets the shared QimoHandler as well.
        QimoHandler.getInstance().clear();

        if (mConfigInfo != null)
        {
            mConfigInfo = null;
        }
        // The unbind needs the context, so it has to run before the context reference is cleared
        // below.
        if (mMediaCenterStarted)
        {
            mContextWrapper.get().unbindService(mServiceConnection);
            mMediaCenterStarted = false;
        }
        if (mContextWrapper != null)
        {
            mContextWrapper.clear();
            mContextWrapper = null;
        }
    }

    /**
     * Forwards the event to the registered callback; events that arrive after clear() are silently
     * dropped.
     */
    public void onQimoServicePublished(String friendlyName, String ipAddress, int port)
    {
        if (mServiceStateCallback != null)
        {
            mServiceStateCallback.onQimoServicePublished(friendlyName, ipAddress, port);
        }
    }

    public void onQimoSsdpHeaderMapUpdate(Map<String, String> ssdpHeaderMap)
    {
        if (mServiceStateCallback != null)
        {
            mServiceStateCallback.onQimoSsdpHeaderMapUpdate(ssdpHeaderMap);
        }
    }

    public void onAirplayServicePublished(String ipAddress)
    {
        if (mServiceStateCallback != null)
        {
            mServiceStateCallback.onAirplayServicePublished(ipAddress);
        }
    }

    /**
     * Implemented by the host app to learn about publish events, the per-module start results and
     * stop completion; all result calls come from the service_state_thread.
     */
    public interface ServiceStateCallback
    {
        public void onQimoServicePublished(String friendlyName, String ipAddress, int port);

        public void onQimoSsdpHeaderMapUpdate(Map<String, String> ssdpHeaderMap);

        public void onQimoResult(boolean result);

        public void onAirplayServicePublished(String ipAddress);

        public void onAirplayResult(boolean result);

        public void onPushServiceResult(boolean result);

        public void onServiceStopped();
    }

    /**
     * Runs every start, stop, retry and boot step on one looper thread, so mLivingService and
     * mTargetService are only changed there.
     */
    private class ServiceStateHandler extends Handler
    {
        ServiceStateHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // After clear(), or once the Context has been collected, any message that still
            // arrives is logged and ignored.
            if (mContextWrapper == null || mContextWrapper.get() == null)
            {
                LogUtils.e(TAG, "handle message error:context == null");
                return;
            }

            if (null == mConfigInfo)
            {
                LogUtils.e(TAG, "handle message error:context == null");
                return;
            }

            LogUtils.i(TAG, "handleMessage " + msgDescription(msg.what));
            switch (msg.what)
            {
                // Stops qimo always and airplay only if it was ever created, then sets the living
                // mask to 0 so the next start begins every service again.
                case MSG_STOP_SERVICE:
                    mQimoModule.stop();
                    if (mAirplayModule != null)
                    {
                        mAirplayModule.stop();
                    }
                    mLivingService = 0;
                    if (null != mServiceStateCallback)
                    {
                        mServiceStateCallback.onServiceStopped();
                    }
                    LogUtils.i(TAG, "StopService success!");
                    break;
                // With MAX_RETRY = 1, arg1 = 0 reruns startServiceInner once, and a failure posts
                // arg1 = 1, which does nothing, so retries end there.
                case MSG_RETRY_START:
                {
                    int retry_times = msg.arg1;
                    if (retry_times < MAX_RETRY)
                    {
                        startServiceInner();
                        if ((mLivingService & mTargetService) == mTargetService)
                        {
                            LogUtils.i(TAG, "retry success");
                        }
                        else
                        {
                            LogUtils.i(TAG, "target:" + mTargetService + ", living:" + mLivingService);
                            removeMessages(MSG_RETRY_START);
                            sendMessage(obtainMessage(MSG_RETRY_START, retry_times + 1, -1));
                        }
                    }
                }
                    break;
                // Each pass while unbound binds again and schedules the next check in 5 s; once
                // the count passes 2, it falls back to MSG_START_SERVICE, and when bound it only
                // logs.
                case MSG_BOOT_MEDIACENTER:
                {
                    if (!mMediaCenterStarted)
                    {
                        if (mStartMediaCenterRetryCount <= START_MEDIACENTER_MAX_RETRY)
                        {
                            // The next check is queued before binding, so the loop goes on even if
                            // the bind call fails quietly.
                            sendEmptyMessageDelayed(MSG_BOOT_MEDIACENTER, 5000);
                            bindMediaCenterService();
                            mStartMediaCenterRetryCount++;
                            LogUtils.i(TAG, "Process MSG_BOOT_MEDIACENTER: retry count = " + mStartMediaCenterRetryCount);
                        }
                        else
                        {
                            LogUtils.i(TAG, "Process MSG_BOOT_MEDIACENTER: Give up");
                            // This give-up path is the only place in the boot sequence that posts
                            // MSG_START_SERVICE.
                            sendEmptyMessage(MSG_START_SERVICE);
                        }
                    }
                    else
                    {
                        LogUtils.i(TAG, "Process MSG_BOOT_MEDIACENTER: Success");
                    }
                }
                    break;
                case MSG_START_SERVICE:
                    // Gives the video-source holder its context on the first start; later calls
                    // only swap the reference.
                    mSourceHolder.init(mContextWrapper);
                    // Removing a pending retry means a fresh start never runs alongside the retry
                    // chain of an earlier one.
                    removeMessages(MSG_RETRY_START);
                    // The cloud-control flags have to be updated before startServiceInner, because
                    // that method filters mTargetService by them.
                    checkCloudControl();
                    startServiceInner();
                    if ((mLivingService & mTargetService) == mTargetService)
                    {
                        LogUtils.i(TAG, "start success");
                    }
                    else
                    {
                        LogUtils.i(TAG, "target:" + mTargetService + ", living:" + mLivingService);
                        // The retry is posted with no delay, so it runs right after the current
                        // message.
                        sendMessage(obtainMessage(MSG_RETRY_START, 0, -1));
                    }
                    break;
            }
        }
    }

    /**
     * Starts only the target services that are not yet living, and sets mLivingService to the set
     * that is up after this pass.
     */
    private void startServiceInner()
    {
        // A zero target, as after a stop or before any start, is read again from the config.
        if (mTargetService == 0)
        {
            mTargetService = mConfigInfo.getTargetService();
        }

        // Service bits: 1 = qimo, 2 = airplay, 4 = dlna
        LogUtils.i(TAG, "startServiceInner state " + mTargetService + "===" + mLivingService);


        //租户控制：如果云控没有开启qimo，那么去掉qimo标志
        //租户控制：如果云控没有开启dlna，那么去掉dlna标志
        //租户控制：如果云控没有开启airplay，那么去掉airplay标志
        if (!cc_qimo_enable)
        {
            // OR-ing a bit in and then subtracting it always leaves it clear: (t | m) - m equals t
            // with m's bits removed, whether or not t had them.
            mTargetService |= PSConfigInfo.QIMO_SERVICE;
            mTargetService -= PSConfigInfo.QIMO_SERVICE;
        }
        if (!cc_dlna_enable)
        {
            mTargetService |= PSConfigInfo.DLNA_SERVICE;
            mTargetService -= PSConfigInfo.DLNA_SERVICE;
        }
        if (!cc_airplay_enable)
        {
            mTargetService |= PSConfigInfo.AIRPLAY_SERVICE;
            mTargetService -= PSConfigInfo.AIRPLAY_SERVICE;
        }

        LogUtils.i(TAG, "startServiceInner state align with clound control " + mTargetService + " - " + mLivingService);

        int startRes = 0;

        // DLNA has no module of its own here; it counts as up only when qimo is up and DLNA is in
        // the target.
        if ((mTargetService & PSConfigInfo.QIMO_SERVICE) == PSConfigInfo.QIMO_SERVICE)
        {
            if ((mLivingService & PSConfigInfo.QIMO_SERVICE) == PSConfigInfo.QIMO_SERVICE)
            {
                LogUtils.i(TAG, "qimo is already living");
                // startRes is still 0 at this point, so this sets either qimo alone or qimo plus
                // DLNA.
                startRes = (mTargetService & PSConfigInfo.DLNA_SERVICE) == PSConfigInfo.DLNA_SERVICE ? PSConfigInfo.QIMO_SERVICE | PSConfigInfo.DLNA_SERVICE : startRes | PSConfigInfo.QIMO_SERVICE;
            }
            else
            {
                boolean result = mQimoModule.start(mContextWrapper.get());
                // When the start fails, startRes stays 0, so neither qimo nor DLNA is counted as
                // living.
                startRes = result ? (mTargetService & PSConfigInfo.DLNA_SERVICE) == PSConfigInfo.DLNA_SERVICE ? PSConfigInfo.QIMO_SERVICE | PSConfigInfo.DLNA_SERVICE : startRes | PSConfigInfo.QIMO_SERVICE : startRes;
                if (null != mServiceStateCallback)
                {
                    LogUtils.i(TAG, new Object[] { "qimo start result ", result, " startRes ", startRes });
                    mServiceStateCallback.onQimoResult(result);
                }
            }
        }

        if ((mTargetService & PSConfigInfo.AIRPLAY_SERVICE) == PSConfigInfo.AIRPLAY_SERVICE)
        {
            if ((mLivingService & PSConfigInfo.AIRPLAY_SERVICE) == PSConfigInfo.AIRPLAY_SERVICE)
            {
                LogUtils.i(TAG, "airplay is already living");
                startRes = startRes | PSConfigInfo.AIRPLAY_SERVICE;
            }
            else
            {
                // The airplay module is created only once, the first time airplay is in the target
                // and not living.
                if (mAirplayModule == null)
                {
                    mAirplayModule = new AirplayModule();
                }
                // The listener and current config are passed again on every start attempt, so a
                // config from a later init reaches the existing module.
                mAirplayModule.init(mPSListener, mConfigInfo);
                boolean result = mAirplayModule.start(mContextWrapper.get());
                startRes = result ? startRes | PSConfigInfo.AIRPLAY_SERVICE : startRes;
                if (null != mServiceStateCallback)
                {
                    LogUtils.i(TAG, new Object[] { "airplay start result ", result, " startRes ", startRes });
                    mServiceStateCallback.onAirplayResult(result);
                }
            }
        }
        LogUtils.i(TAG, "startRes " + startRes);

        // Once per pass, after both modules, the log listener gets a snapshot call.
        if (null != mPSLogUtilsListener)
        {
            mPSLogUtilsListener.onSnapshot(0);
        }

        // The living mask is replaced, not merged, so a service that was living before but is no
        // longer in the target drops out of the mask.
        if (startRes != mLivingService)
            mLivingService = startRes;
    }

    /**
     * Gives the log name of a message code; MSG_BOOT_MEDIACENTER and any other code get an empty
     * string.
     */
    private String msgDescription(int msg)
    {
        switch (msg)
        {
            case MSG_START_SERVICE:
                return "MSG_START_SERVICE";
            case MSG_STOP_SERVICE:
                return "MSG_STOP_SERVICE";
            case MSG_RETRY_START:
                return "MSG_RETRY_START";
        }
        return "";
    }

    /**
     * Caches a keyword-to-source list, in memory and in a private app directory, fetching it in
     * the background whenever it is missing or past its 24-hour lifetime.
     */
    public static class VideoSourceHolder
    {
        /**
         * A wall clock below this threshold is treated as not set: cached content then counts as
         * valid, and new content is given an uptime-based expiry.
         */
        private static final long UTC_2019 = 1556640000000L;
        private static final long EFFECTIVE_TIME = 24 * 60 * 60 * 1000L;// 24 hours
        private static final String FILE_LOCATION = "psp_sdk_configs";
        private static final String FILE_VIDEO_SOURCE = "video_source";
        private WeakReference<Context> mContextWrapper;

        /**
         * When absolute is true, untilTime is wall-clock milliseconds; when it is false, untilTime
         * is an uptimeMillis value.
         */
        public static class VideoSorceContent
        {
            public VideoSorceContent(boolean absolute, long untilTime, List<VideoSourceInfo> videoSourceMap)
            {
                this.absolute = absolute;
                this.untilTime = untilTime;
                this.videoSourceMap = videoSourceMap;
            }

            public boolean absolute;
            public long untilTime;
            public List<VideoSourceInfo> videoSourceMap;
        }

        /**
         * Replaced as a whole by the background fetch thread while lookups read it, without any
         * locking.
         */
        private VideoSorceContent mContent;

        public void setContent(VideoSorceContent content)
        {
            this.mContent = content;
        }

        /**
         * Makes the folder if it is missing; otherwise it deletes files whose names contain "tmp",
         * which are leftovers from saveContent, because createTempFile with a null suffix uses
         * ".tmp".
         */
        private void cleanDir(File folder)
        {
            if (!folder.exists())
            {
                folder.mkdirs();
                return;
            }
            File[] files = folder.listFiles();
            if (files != null)
            {
                for (File file : files)
                {
                    if (file.getName().contains("tmp"))
                    {
                        file.delete();
                    }
                }
            }
        }

        /**
         * Close errors are logged rather than thrown, so cleanup in finally blocks never hides the
         * first exception.
         */
        private void closeQuietly(Closeable c)
        {
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, "close excp", e);
                }
            }
        }

        /**
         * Only the first call reads the disk; later calls just swap the context reference, so the
         * cache is never reloaded from the file after that.
         */
        public void init(WeakReference<Context> context)
        {
            if (this.mContextWrapper != null)
            {
                if (context != this.mContextWrapper)
                {
                    this.mContextWrapper = context;
                }
                LogUtils.w(TAG, "init already done");
                return;
            }
            this.mContextWrapper = context;
            if (context == null)
            {
                LogUtils.e(TAG, "init with null context");
                return;
            }
            Context ctx = context.get();
            // The folder is cleaned before reading, so temp files left by an interrupted save are
            // removed.
            File folder = ctx.getDir(FILE_LOCATION, Context.MODE_PRIVATE);
            cleanDir(folder);

            File file = new File(folder, FILE_VIDEO_SOURCE);
            boolean save = false;
            if (file.exists())
            {
                Gson gson = new Gson();
                FileInputStream in = null;
                InputStreamReader reader = null;
                VideoSorceContent content = null;
                try
                {
                    in = new FileInputStream(file);
                    reader = new InputStreamReader(in);
                    content = gson.fromJson(reader, VideoSorceContent.class);
                    // checkValid may turn relative content into absolute content; comparing with
                    // the value before lets init write the converted form back to disk.
                    boolean old = content.absolute;
                    boolean valid = checkValid(content);
                    if (valid)
                    {
                        mContent = content;
                        if (old != content.absolute)
                        {
                            save = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, "init excp", e);
                }
                finally
                {
                    closeQuietly(reader);
                    closeQuietly(in);
                }
                if (save)
                {
                    saveContent(gson, content);
                }
                // A missing, unreadable or expired file leaves mContent null, and a background
                // fetch is then started.
                if (mContent == null)
                {
                    getSourceMap();
                }
            }
            else
            {
                LogUtils.w(TAG, "init with no file, schedule a round");
                getSourceMap();
            }
        }

        /**
         * Content is valid if its list exists and either the clock looks unset or the expiry is
         * still ahead; note that it can modify the content it checks.
         */
        private boolean checkValid(VideoSorceContent content)
        {
            if (content != null && content.videoSourceMap != null)
            {
                long now = System.currentTimeMillis();
                if (content.absolute)
                {
                    if (now < UTC_2019)
                    {
                        return true;
                    }
                    // Absolute content expires by the wall clock, 24 hours after it was fetched.
                    if (now < content.untilTime)
                    {
                        return true;
                    }
                }
                else
                {
                    if (now < UTC_2019)
                    {
                        return true;
                    }
                    else if (SystemClock.uptimeMillis() < content.untilTime)
                    {
                        // Relative content is turned into absolute content once the clock is set;
                        // for example, with uptime at 1000 and untilTime at 5000, the 4000 ms left
                        // become now + 4000.
                        content.untilTime = now + (content.untilTime - SystemClock.uptimeMillis());
                        content.absolute = true;
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Writes through a temp file in the same folder and then renames it, so the real file is
         * never half-written; a null list is never saved.
         */
        private void saveContent(Gson gson, VideoSorceContent content)
        {
            if (content == null || content.videoSourceMap == null)
            {
                return;
            }
            File dstFile = null;
            File tmp = null;
            FileWriter writer = null;
            try
            {
                File folder = mContextWrapper.get().getDir(FILE_LOCATION, Context.MODE_PRIVATE);
                cleanDir(folder);

                dstFile = new File(folder, FILE_VIDEO_SOURCE);
                tmp = File.createTempFile(FILE_VIDEO_SOURCE, null, folder);
                writer = new FileWriter(tmp);
                gson.toJson(content, writer);
                // If the rename fails, the temp file still exists and is deleted in finally, and
                // the old file stays as it was.
                tmp.renameTo(dstFile);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "saveContent excp", e);
            }
            finally
            {
                closeQuietly(writer);
                if (tmp != null && tmp.exists())
                {
                    tmp.delete();
                }
            }
        }

        /**
         * Returns "" for an empty URL or no list, the enName of the first entry with a keyword
         * found in the URL, or "unknown" when nothing matches.
         */
        public String getVideoSource(String url)
        {
            if (TextUtils.isEmpty(url))
            {
                LogUtils.e(TAG, "getVideoSource...[Fail]...TextUtils.isEmpty(uri)");
                return "";
            }
            // A stale list is still used for this lookup while the refresh runs, and every call
            // made while the list is invalid starts another fetch thread.
            if (!checkValid(mContent))
            {
                LogUtils.w(TAG, "not valid, schedule another round ");
                getSourceMap();
            }

            if (mContent == null || mContent.videoSourceMap == null)
            {
                LogUtils.w(TAG, "videoSourceMap null, just return");
                return "";
            }
            for (VideoSourceInfo info : mContent.videoSourceMap)
            {
                if (!TextUtils.isEmpty(info.keywords))
                {
                    // Keywords are separated by "|", so for example "abc|xyz" matches any URL that
                    // contains either part; entries are checked in list order and the first hit
                    // wins.
                    String[] keywords = info.keywords.split("\\|");
                    for (String keyword : keywords)
                    {
                        if (url.contains(keyword))
                        {
                            LogUtils.e(TAG, "getVideoSource...[Success]..." + info.enName);
                            return info.enName;
                        }
                    }
                }
            }
            LogUtils.e(TAG, "getVideoSource...[Fail]...unknown");
            return "unknown";
        }

        /**
         * Runs the blocking fetch on a new plain thread each time, so callers never wait on the
         * network.
         */
        private void getSourceMap()
        {
            Thread thread = new Thread(new Runnable() {
                public void run()
                {
                    getVideoSourceMap();
                }
            });
            thread.start();
        }

        /**
         * Returns true only when a 200 response parses into a list that is then stored; on any
         * error the current content is kept.
         */
        private boolean getVideoSourceMap()
        {
            LogUtils.i(TAG, "getVideoSourceMap...");
            String bizCode = "videoSrcCtrl";
            String code = "videoSrcCtrl";
            String hardwareType = "DR430402";

            try
            {
                // The query uses fixed bizCode, code and hardwareType values, and the connect and
                // read timeouts are 10 s.
                URL url = new URL(HostManager.getInstance().getApiHost() + "/ccs/o/config?bizCode=" + bizCode + "&code=" + code + "&hardwareType=" + hardwareType);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(10000);

                httpURLConnection.setDoOutput(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setUseCaches(false);

                httpURLConnection.connect();

                int responseStatusCode = httpURLConnection.getResponseCode();
                LogUtils.i(TAG, "getVideoSourceMap...responseCode=" + responseStatusCode);

                if (responseStatusCode == HttpURLConnection.HTTP_OK)
                {
                    byte[] readBytes = new byte[10240];
                    int readSize = 0;
                    ByteArrayOutputStream result = new ByteArrayOutputStream();

                    InputStream is = httpURLConnection.getInputStream();
                    while ((readSize = is.read(readBytes)) != -1)
                    {
                        result.write(readBytes, 0, readSize);
                    }

                    is.close();
                    String resp_content = new String(result.toByteArray(), "UTF-8");
                    result.close();

                    LogUtils.i(TAG, "getVideoSourceMap...content=" + resp_content);

                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(resp_content);
                    // The list is read from data.extra.data.keyword; if any level is missing, an
                    // exception is thrown, caught below, and the fetch fails.
                    JsonArray array = element.getAsJsonObject().getAsJsonObject("data").getAsJsonObject("extra").getAsJsonObject("data").get("keyword")
                            .getAsJsonArray();

                    LogUtils.i(TAG, "getVideoSourceMap...keyword=" + array);

                    Gson gson = new GsonBuilder().create();
                    List<VideoSourceInfo> data = gson.fromJson(array, new TypeToken<ArrayList<VideoSourceInfo>>()
                    {
                    }.getType());

                    long now = System.currentTimeMillis();
                    LogUtils.i(TAG, now + " getVideoSourceMap...result=" + data);

                    //build content object
                    VideoSorceContent content;
                    // Fetched content expires after 24 hours, measured in uptime while the clock
                    // looks unset and in wall-clock time otherwise.
                    if (now < UTC_2019)
                    {
                        content = new VideoSorceContent(false, SystemClock.uptimeMillis() + EFFECTIVE_TIME, data);
                    }
                    else
                    {
                        content = new VideoSorceContent(true, now + EFFECTIVE_TIME, data);
                    }
                    // The content is set in memory before it is saved, so lookups can use it even
                    // if writing to disk fails.
                    setContent(content);
                    saveContent(gson, content);
                    return true;
                }
                else
                {
                    LogUtils.e(TAG, "getVideoSourceMap...[Fail]");
                }

            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "getVideoSourceMap...[Exception]");
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * The callback given to init is passed to PSCallbackInfoManager, which then delivers pingback
     * data maps to it.
     */
    public interface PingbackCallback
    {
        public void onPingbackEvent(Map<String, String> dataMap);
    }
}
