/*
 * Keeps a process-wide registry of playback sessions keyed by session id, each with its media
 * type, player state and a callback-info object, and marks one session as active. addResource
 * registers a session in STATE_STOPPED, setMediaState updates it, and removeResource deletes it
 * and clears the active mark if it matches. Queries about the active session look mActiveSession
 * up in the map and fall back to "" or false when none is set or found. Methods that touch the map
 * are synchronized on the singleton.
 */
package com.landerel.gala;

import android.text.TextUtils;
import android.util.Log;

import com.landerel.gala.qimo.QimoVideoCallbakInfo;
import com.landerel.gala.util.MediaInfo;

import java.util.HashMap;
import java.util.Map;

public class PSResourceManager {
    private static final String TAG = PSResourceManager.class.getSimpleName();

    /**
     * volatile is required by the double-checked locking in getInstance, so that another thread
     * never sees a half-built instance.
     */
    private static volatile PSResourceManager mInstance;

    public static final int STATE_PLAYING = 0x01;
    public static final int STATE_PAUSED = 0x02;
    public static final int STATE_STOPPED = 0x03;
    public static final int STATE_TRANSITION = 0x05;
    public static final int STATE_BUYING = 0x06;            // 购买界面弹出
    public static final int STATE_ERROR = 0x07;

    // 资源类型
    public static final int RESOURCE_TYPE_AIRPLAY = 6;      // 一路airplay
    public static final int RESOURCE_TYPE_GALA = 7;
    public static final int RESOURCE_TYPE_NET = 8;          // 一路网络
    public static final int RESOURCE_TYPE_NONE = 9;
    public static final int RESOURCE_TYPE_DLNA = 0;         // 一路DLNA播播放
    public static final int RESOURCE_TYPE_QPLAY = 1;        // 一路QPlay播放


    /**
     * Keyed by MediaInfo.session, which differs from ResourceInfo.session; the latter holds the
     * inner videoInfo session.
     */
    private Map<String, ResourceInfo> mResources = new HashMap<String, ResourceInfo>();
    /**
     * Starts as "" and becomes null once the active session is removed. The readers use
     * TextUtils.isEmpty or equals, which treat null like "" except that equals(null, null) is
     * true.
     */
    private String mActiveSession = "";


    private PSResourceManager() {

    }

    /**
     * The first unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads from each creating one.
     */
    public static PSResourceManager getInstance() {
        if (mInstance == null) {
            synchronized (PSResourceManager.class) {
                if (mInstance == null) {
                    mInstance = new PSResourceManager();
                }
            }
        }
        return mInstance;
    }

    public void setActiveSession(String activeSession) {
        mActiveSession = activeSession;
    }

    public String getActiveSession() {
        return mActiveSession;
    }

    // 添加一份资源到资源管理器中
    public synchronized void addResource(MediaInfo info) {
        Log.d(TAG, "addResource: session=" + info.session);
        ResourceInfo resource = new ResourceInfo();
        // Only mediaType 1 with a non-null videoInfo fills session and pushKey. Any other resource
        // leaves them null, so onGetSession and onGetPushKey return "" for it.
        if (info.mediaType == 1 && info.videoInfo != null) {
            resource.session = info.videoInfo.session;
            resource.pushKey = info.videoInfo.uuid;
        }
        resource.mediaType = info.mediaType;
        resource.playerState = STATE_STOPPED;
        // put replaces an existing entry with the same id, which resets its state to STOPPED and
        // its callback info to a fresh object.
        mResources.put(info.session, resource);
    }

    /**
     * Returns the stored inner video session of the active resource, not the map key.
     */
    public synchronized String onGetSession() {
        Log.d(TAG, "onGetSession");
        if (!TextUtils.isEmpty(mActiveSession)) {
            ResourceInfo resource = mResources.get(mActiveSession);
            if (resource != null && !TextUtils.isEmpty(resource.session)) {
                return resource.session;
            }
        }
        return "";
    }

    public synchronized String onGetPushKey() {
        Log.d(TAG, "onGetPushKey");
        if (!TextUtils.isEmpty(mActiveSession)) {
            ResourceInfo resource = mResources.get(mActiveSession);
            if (resource != null && !TextUtils.isEmpty(resource.pushKey)) {
                return resource.pushKey;
            }
        }
        return "";
    }

    /**
     * Removing an unknown id leaves the map unchanged; only a match with the active id clears it.
     */
    public synchronized void removeResource(String sessionId) {
        Log.d(TAG, "removeResource session=" + sessionId);
        mResources.remove(sessionId);
        if (TextUtils.equals(sessionId, mActiveSession)) {
            mActiveSession = null;
        }
    }

    /**
     * Only STATE_PLAYING counts, so a paused, transitioning, buying or error state returns false.
     */
    public synchronized boolean isVideoPlaying() {
        boolean ret = false;
        if (!TextUtils.isEmpty(mActiveSession)) {
            ResourceInfo resourceInfo = mResources.get(mActiveSession);
            ret = resourceInfo != null && resourceInfo.playerState == STATE_PLAYING;
        }
        return ret;
    }

    /**
     * Updates registered sessions only; an unknown id is logged and no entry is created.
     */
    public synchronized void setMediaState(String sessionId, int state) {
        Log.d(TAG, "setMediaState, session=" + sessionId + ", state=" + state);
        ResourceInfo resourceInfo = mResources.get(sessionId);
        if (resourceInfo != null) {
            resourceInfo.playerState = state;
        } else {
            Log.d(TAG, "cache resources has no session=" + sessionId);
        }
    }

    /**
     * Returns 0 for an empty or unknown session, which callers cannot tell apart from a stored
     * mediaType of 0.
     */
    public synchronized int getMediaType(String session) {
        if (!TextUtils.isEmpty(session)) {
            ResourceInfo resourceInfo = mResources.get(session);
            if (resourceInfo != null) {
                return resourceInfo.mediaType;
            }
        }
        return 0;
    }

    /**
     * Returns the stored object itself, so changes the caller makes to it show up on later calls;
     * returns null for an empty or unknown session.
     */
    public synchronized QimoVideoCallbakInfo getVideoCallbackInfo(String session) {
        if (!TextUtils.isEmpty(session)) {
            ResourceInfo resourceInfo = mResources.get(session);
            if (resourceInfo != null) {
                return resourceInfo.mVideoCallbackInfo;
            }
        }
        return null;
    }

    /**
     * Skips the active session and looks at ids starting with "airplay". For example, with
     * "airplay_1" active and "airplay_2" in STATE_PAUSED, it returns true.
     */
    public synchronized boolean hasOtherAirplay() {
        Log.d(TAG, "hasOtherAirplay resource map size="+mResources.size());
        for (String session : mResources.keySet()) {
            Log.d(TAG, "session="+session);
            if (TextUtils.equals(session, mActiveSession)) {
                continue;
            }
            if (session.startsWith("airplay")) {
                ResourceInfo resource = mResources.get(session);
                if (resource.playerState != STATE_STOPPED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This reads mActiveSession without the lock; after the active session is removed,
     * isActive(null) returns true because both sides are null.
     */
    public boolean isActive(String session) {
        return TextUtils.equals(session, mActiveSession);
    }

    /**
     * Non-static inner class holding one session's data; each new record gets its own
     * QimoVideoCallbakInfo.
     */
    class ResourceInfo {
        public String session;
        public String pushKey;
        public int mediaType;
        public int playerState;
        public QimoVideoCallbakInfo mVideoCallbackInfo = new QimoVideoCallbakInfo();

        @Override
        public String toString() {
            return "ResourceInfo{" +
                    "session='" + session + '\'' +
                    ", pushKey='" + pushKey + '\'' +
                    ", mediaType=" + mediaType +
                    ", playerState=" + playerState +
                    '}';
        }
    }
}
