/*
 * Bridges a bound AIDL client to in-process message adapters. Long JSON requests go to
 * LongMessageAdapter, single-byte quick commands go to QuickMessageAdapter, and status pushes go
 * back through one static notify callback. When no long-message listener is registered, a
 * pushvideo request is stashed and answered at once with a positive result, and a play-state sync
 * notification is built from it. A phone_sync request in that state gets that notification, or a
 * default play state if nothing is stashed. A receiver registered in onCreate replays the stashed
 * request when the STARTED broadcast arrives, then clears the stash.
 */
package com.landerel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.landerel.gala.ILanderelAidlInterface;
import com.landerel.gala.ILanderelNotifyCallback;
import com.landerel.gala.qimo.QimoHandler;
import com.landerel.qimo.LongMessageAdapter;
import com.landerel.qimo.QuickMessageAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class LanderelConnectorService extends Service {
    private static final String TAG = "LanderelConnectorService";

    private static final String POSITIVE_RESPONSE   = "{\"control\":\"unknown\",\"type\":\"result\",\"version\":\"reserved\",\"value\":{\"result\":\"true\"}}";
    private static final String ERROR               = "{\"control\":\"unknown\",\"type\":\"result\",\"version\":\"reserved\",\"value\":{\"result\":\"false\",\"msg\":\"不可用\"}}";
    private static final String INITIAL_STATE_WITH_GALA = "{\"type\":\"sync\",\"version\":\"reserved\",\"control\":\"play\",\"value\":{\"play_state\":3}}";
    private static final String TRANSITION_STATE_RESPONSE = "{\"control\":\"play\",\"type\":\"sync\",\"version\":\"reserved\",\"value\":{\"play_state\":5}}";

    /**
     * Static, so it is shared by every instance and by the static sendNotifyMessage. Binder calls
     * set and clear it, and a RemoteException on send drops it.
     */
    private static ILanderelNotifyCallback mNotifyCallback = null;
    private LanderelConnectorBinder mBinder = new LanderelConnectorBinder(this);
    private PSServiceInitializeObserver mPSServiceInitializeObserver;
    /**
     * Holds at most one pushvideo request, so a newer one overwrites the older.
     * mStashedNotifyMessage holds the sync JSON built from it, and processStashedMessage clears
     * all three fields together.
     */
    private String mStashedQimoMessage;
    private String mStashedNotifyMessage;
    private int mStashedInstanceId;

    public static void sendNotifyMessage(String data, boolean isForeground) {
        Log.i(TAG, "[sendNotifyMessage]: " + data);
        // Read into a local so that an unregister between the null check and the call cannot turn
        // this into a NullPointerException.
        ILanderelNotifyCallback callback = mNotifyCallback;
        if (callback != null) {
            try {
                callback.sendNotifyMessage(data, isForeground);
            } catch (RemoteException e) {
                e.printStackTrace();
                mNotifyCallback = null;
            }
        } else {
            Log.i(TAG, "[sendNotifyMessage]: Skip! Not registered!");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The null check keeps the receiver from being registered twice, and onDestroy nulls the
        // field after unregistering it.
        if (mPSServiceInitializeObserver == null) {
            mPSServiceInitializeObserver = new PSServiceInitializeObserver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.landerel.gala.STARTED");
            registerReceiver(mPSServiceInitializeObserver, filter);
        }
    }

    @Override
    public void onDestroy() {
        if (mPSServiceInitializeObserver != null) {
            unregisterReceiver(mPSServiceInitializeObserver);
            mPSServiceInitializeObserver = null;
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "[onBind]");
        QimoHandler.getInstance().setBound(true);
        return mBinder;
    }

    public class LanderelConnectorBinder extends ILanderelAidlInterface.Stub {
        private LanderelConnectorService mService;

        public LanderelConnectorBinder(LanderelConnectorService service) {
            super();
            mService = service;
        }

        @Override
        public String processLongMessage(int instanceId, String json) throws RemoteException {
            Log.i(TAG, "[processLongMessage]: REQ=" + json);

            StringBuffer sb = new StringBuffer();
            // Stays ERROR when the listener is missing and the control is neither pushvideo nor
            // phone_sync. It also stays ERROR when the JSON fails to parse.
            String data = ERROR;

            if (LongMessageAdapter.getInstance().getQimoListener() != null) {
                // The adapter writes its reply into sb, and that text becomes the response as
                // given, even if it is empty.
                LongMessageAdapter.getInstance().onReceiveSendMessage(instanceId, json, sb);
                data = sb.toString();
            } else {
                Log.i(TAG, "[processLongMessage]: Failure! Not registered! Stash command!");
                try {
                    JSONObject request = new JSONObject(json);
                    if ("pushvideo".equals(request.optString("control"))) {
                        Log.d(TAG, "Privacy term not confirmed, but got pushvideo command, stash command");
                        stashPushVideoMessage(instanceId, json);
                        data = POSITIVE_RESPONSE;
                    } else if ("phone_sync".equals(request.optString("control"))) {
                        // Once a pushvideo request has been stashed, a sync returns its play_state
                        // 5 message. Otherwise it returns the default state 3.
                        data = mStashedNotifyMessage != null ? mStashedNotifyMessage : INITIAL_STATE_WITH_GALA;
                        Log.d(TAG, "PlayerService not connected, but got sync command, return sync state");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.i(TAG, "[processLongMessage]: RESP=" + data);
            return data;
        }

        @Override
        public void processQuickMessage(int cmd) throws RemoteException {
            Log.i(TAG, "[processQuickMessage]: " + cmd);
            if (QuickMessageAdapter.getInstance().getQimoQuickListener() != null) {
                // The int is narrowed to a byte, so for example 300 arrives as 44.
                QuickMessageAdapter.getInstance().onQuicklySendMessageRecieved((byte) cmd);
            } else {
                Log.i(TAG, "[processQuickMessage]: Failure! Not registered!");
            }
        }

        @Override
        public void registerNotifyCallback(ILanderelNotifyCallback callback) throws RemoteException {
            Log.i(TAG, "[registerNotifyCallback] cb=" + callback);
            mNotifyCallback = callback;
        }

        @Override
        public void unregisterNotifyCallback() throws RemoteException {
            Log.i(TAG, "[unregisterNotifyCallback]");
            mNotifyCallback = null;
        }
    }

    /**
     * Synchronized with processStashedMessage, so a new stash and a replay cannot interleave their
     * field writes.
     */
    private synchronized void stashPushVideoMessage(int instanceId, String json) {
        mStashedInstanceId = instanceId;
        mStashedQimoMessage = json;
        notifyPushVideoResponse(json, false);
    }

    private synchronized void processStashedMessage() {
        if (!TextUtils.isEmpty(mStashedQimoMessage)) {
            Log.d(TAG, "process stashed qimo message: instanceId " + mStashedInstanceId + " message " + mStashedQimoMessage);
            StringBuffer sb = new StringBuffer();
            if (LongMessageAdapter.getInstance().getQimoListener() != null) {
                // The reply left in sb is discarded, because the client was already answered with
                // POSITIVE_RESPONSE when the request was stashed.
                LongMessageAdapter.getInstance().onReceiveSendMessage(mStashedInstanceId, mStashedQimoMessage, sb);
            } else {
                Log.i(TAG, "[processLongMessage]: Failure! Not registered!");
                sb.append(ERROR);
            }
            // After clearing, a later phone_sync with no listener falls back to
            // INITIAL_STATE_WITH_GALA.
            mStashedQimoMessage = null;
            mStashedNotifyMessage = null;
            mStashedInstanceId = 0;
        } else {
            Log.d(TAG, "no stashed message to process");
        }
    }

    private void notifyPushVideoResponse(String json, boolean isForeground) {
        try {
            JSONObject request = new JSONObject(json);
            // getJSONObject throws if "value" is absent, and the catch below then leaves
            // mStashedNotifyMessage unchanged. Missing fields come back null from optString, and
            // org.json's put with a null value leaves that key out.
            JSONObject value = request.getJSONObject("value");
            String aid = value.optString("aid", null);
            String tvid = value.optString("tvid", null);
            String key = value.optString("key", null);
            String session = value.optString("session", null);
            Log.d(TAG, "stashed push video message: aid " + aid + " tvid " + tvid + " key " + key + " session " + session);
            JSONObject jsonVideo = new JSONObject(TRANSITION_STATE_RESPONSE);
            // The fields are merged into the transition template. For example, aid "a1" and tvid
            // "t1" give a value of
            // {"play_state":5,"album_id":"a1","video_id":"t1",...,"no_gala":0}. no_gala is 0
            // because the stash path passes false.
            jsonVideo.put("value", jsonVideo.getJSONObject("value")
                    .put("album_id", aid).put("video_id", tvid)
                    .put("key", key).put("session", session)
                    .put("no_gala", isForeground ? 1 : 0));
            mStashedNotifyMessage = jsonVideo.toString();
            Log.d(TAG, "to stashed notify message: " + mStashedNotifyMessage);
            // With no callback registered, this call throws and is caught below. The stashed sync
            // message set above still remains for phone_sync requests.
            mNotifyCallback.sendNotifyMessage(mStashedNotifyMessage, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PSServiceInitializeObserver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive " + intent.getAction());
            // The action is checked again even though the filter only lists this action.
            if ("com.landerel.gala.STARTED".equals(intent.getAction())) {
                processStashedMessage();
            }
        }
    }
}
