/*
 * Turns playback events reported by the player, each keyed by a session string, into state updates
 * and outgoing status messages. Each event looks up the session's QimoVideoCallbakInfo through the
 * PSResourceManager singleton, applies the change with that object's chained setters, and passes
 * the result to sendCallbackInfo, which serializes two JSON forms with Gson and pushes both
 * through QimoHandler. Play, pause and stop events also record a playback state and notify
 * AirplayHandler or QimoHandler, chosen by the session's prefix and its stored media type.
 * setMediaTransition registers a session's resource and makes it the active one; a stop removes
 * the resource once its final message is sent. getPhoneInfo and getLandeRelInfo build the same
 * JSON on demand for the active session.
 */
package com.landerel.gala;

import android.text.TextUtils;

import com.norlelor.video.lib.framework.core.utils.LogUtils;
import com.google.gson.Gson;
import com.landerel.gala.airplay.AirplayHandler;
import com.landerel.gala.qimo.QimoHandler;
import com.landerel.gala.qimo.QimoVideoCallbakInfo;
import com.landerel.gala.util.AudioTrack;
import com.landerel.gala.util.MediaInfo;

import java.util.HashMap;
import java.util.List;

public class PSCallbackInfoManager {
	
	private static final String TAG = PSCallbackInfoManager.class.getSimpleName();
	
	/**
	 * One serializer shared by sendCallbackInfo, getPhoneInfo and getLandeRelInfo.
	 */
	private Gson gson = new Gson();
	/**
	 * volatile so that the double-checked creation in getInstance lets other threads see a fully
	 * constructed instance once the field is non-null.
	 */
	private static volatile PSCallbackInfoManager mInstance = null;
	
	/**
	 * Stays null until setPingbackCallback runs; setAdState calls it on every path without a null
	 * check, so it has to be set before any ad state arrives.
	 */
	private PSServiceManager.PingbackCallback mPingbackCallback;

	private PSCallbackInfoManager() {
	}

	public static PSCallbackInfoManager getInstance() {
		// The first null test skips the lock once the instance exists; the second, inside the
		// lock, stops two threads that both passed the first test from each creating an instance.
		if (mInstance == null) {
			synchronized (PSResourceManager.class) {
				if (mInstance == null) {
					mInstance = new PSCallbackInfoManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Replaces any earlier callback; only setAdState reads it.
	 */
	protected void setPingbackCallback(PSServiceManager.PingbackCallback callback) {
		mPingbackCallback = callback;
	}
	
	/**
	 * Copies the incoming MediaInfo into the session's callback info, picking the setter by the
	 * media type stored for the session. It relies on the resource having been registered first,
	 * which setMediaTransition does just before calling it. A type outside 1 to 4 leaves the info
	 * untouched, and nothing is sent from here; the caller sends.
	 */
	private void updateMediaInfo(MediaInfo mediaInfo) {
		LogUtils.i(TAG, "updateMediaInfo session=" + mediaInfo.session);
		int mediaType = PSResourceManager.getInstance().getMediaType(mediaInfo.session);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(mediaInfo.session);
		if (videoInfo == null) {
			LogUtils.e(TAG, "updateMediaInfo [ERROR] session=" + mediaInfo.session + " videoInfo = null");
			return;
		}
		// media types: 1 video, 2 audio, 3 picture, 4 mirror
		switch (mediaType) {
		case 1:
			videoInfo.setVideoInfo(mediaInfo);
			break;
		case 2:
			videoInfo.setMusicInfo(mediaInfo);
			break;
		case 3:
			videoInfo.setPictureInfo(mediaInfo);
			break;
		case 4:
			// Mirror sessions take nothing from mediaInfo here; only the mirror state changes.
			videoInfo.setMirrorState(5);
			break;
		}
	}
	
	/**
	 * Unlike the change methods below, there is no position argument, so the sent message carries
	 * whatever position the info last held. Nothing is sent when the session has no callback info.
	 */
	public synchronized void setVideoResLevel(String session, QimoVideoCallbakInfo.ResLevel curResLevel, List<QimoVideoCallbakInfo.ResLevelEntry> resLevels) {
		LogUtils.i(TAG, "setVideoResLevel session=" + session);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.e(TAG, "setVideoResLevel [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		sendCallbackInfo(videoInfo.setResLevel(curResLevel, resLevels));
	}
	
	/**
	 * addResource has to come before updateMediaInfo and the lookup below, which both read the
	 * resource by session. STATE_TRANSITION and the active session are set even when no callback
	 * info exists; only the send is skipped then.
	 */
	public synchronized void setMediaTransition(MediaInfo mediaInfo) {
		LogUtils.i(TAG, "setMediaTransition session=" + mediaInfo.session);
		PSResourceManager.getInstance().addResource(mediaInfo);
		updateMediaInfo(mediaInfo);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(mediaInfo.session);
		PSResourceManager.getInstance().setMediaState(mediaInfo.session, PSResourceManager.STATE_TRANSITION);
		PSResourceManager.getInstance().setActiveSession(mediaInfo.session);
		if (videoInfo == null) {
			LogUtils.e(TAG, "setMediaTransition [ERROR] session=" + mediaInfo.session + " videoInfo = null");
			return;
		}
		sendCallbackInfo(videoInfo.setPlayState(PSResourceManager.STATE_TRANSITION));
	}
	
	/**
	 * The session must not be null, since it is routed by prefix. STATE_PLAYING is recorded and
	 * the handlers are notified even when the callback info is missing. "gala" and "net" video
	 * sessions are only logged here.
	 */
	public synchronized void setMediaPlay(String session, int position) {
		LogUtils.i(TAG, "setMediaPlay session=" + session);
		// The media type and callback info are read before the state is overwritten, so the branch
		// below reflects how the session was registered, not its play state.
		int mediaType = PSResourceManager.getInstance().getMediaType(session);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		PSResourceManager.getInstance().setMediaState(session, PSResourceManager.STATE_PLAYING);
		
		switch (mediaType) {
		case 1:
			// The prefix tests form an else-if chain, so a session gets at most one handler call;
			// a prefix matching none of them, or a picture session (type 3), notifies no handler.
			if(session.startsWith("airplay")) {
				LogUtils.i(TAG, "play airplay video");
				AirplayHandler.getInstance().onSendVideoEvent("playing");
			}
			else if(session.startsWith("gala") || session.startsWith("net")) {
				LogUtils.i(TAG, "play qiyi | net video");
			}
			else if(session.startsWith("dlna") || session.startsWith("qplay")) {
				LogUtils.i(TAG, "play dlna | QPlay video");
				QimoHandler.getInstance().onPlaying();
			}
			break;
		case 2:
			if(session.startsWith("dlna") || session.startsWith("qplay")) {
				LogUtils.i(TAG, "play DLNA | QPlay audio");
				QimoHandler.getInstance().onPlaying();
			}
			break;
		case 3: 
			break;
		}
		if (videoInfo == null) {
			LogUtils.e(TAG, "setMediaPlay [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// The setters return the same info object, so the position and the playing state go out
		// together in one message.
		sendCallbackInfo(videoInfo.setPosition(position).setPlayState(PSResourceManager.STATE_PLAYING));
	}
	
	/**
	 * Mirrors setMediaPlay with STATE_PAUSED: the state and handler notification happen before the
	 * null check, and "gala" and "net" sessions are only logged.
	 */
	public synchronized void setMediaPause(String session, int position) {
		LogUtils.i(TAG, "setMediaPause session=" + session);
		int mediaType = PSResourceManager.getInstance().getMediaType(session);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		PSResourceManager.getInstance().setMediaState(session, PSResourceManager.STATE_PAUSED);
		
		// Routing matches setMediaPlay: type 1 can reach AirplayHandler or QimoHandler, type 2
		// only QimoHandler for "dlna" or "qplay", type 3 nothing.
		switch (mediaType) {
		case 1:
			if(session.startsWith("airplay")) {
				LogUtils.d(TAG, "pause airplay video");
				AirplayHandler.getInstance().onSendVideoEvent("paused");
			}
			else if(session.startsWith("gala") || session.startsWith("net")) {
				LogUtils.d(TAG, "pause qiyi video");
			}
			else if(session.startsWith("dlna") || session.startsWith("qplay")) {
				LogUtils.d(TAG, "pause dlna | qplay video");
				QimoHandler.getInstance().onPaused();
			}
			break;
		case 2:
			if(session.startsWith("dlna") || session.startsWith("qplay")) {
				LogUtils.d(TAG, "pause DLNA | QPlay audio");
				QimoHandler.getInstance().onPaused();
			}
			break;
		case 3: 
			break;
		}
		if (videoInfo == null) {
			LogUtils.d(TAG, "setMediaPause [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// A pause message carries the paused position, so a receiver sees where playback halted.
		sendCallbackInfo(videoInfo.setPosition(position).setPlayState(PSResourceManager.STATE_PAUSED));
	}
	
	public synchronized void setMediaStop(String session) {
		LogUtils.d(TAG, "setMediaStop session=" + session);
		// isFinished false marks a stop requested from outside, as opposed to setMediaFinish's
		// natural end.
		setStop(session, false);
	}
	
	public synchronized void setMediaFinish(String session) {
		LogUtils.d(TAG, "onFinished session=" + session);
		// isFinished true; only the airplay video branch of setStop reads the flag.
		setStop(session, true);
	}
	
	/**
	 * Order matters here: STATE_STOPPED is recorded and the player handlers are told to stop
	 * before the callback info is checked. A session with no callback info still gets its handlers
	 * stopped, but it is never passed to removeResource and stays registered.
	 */
	private synchronized void setStop(String session, boolean isFinished) {
		LogUtils.d(TAG, "setStop session=" + session + " finish="+isFinished);
		int mediaType = PSResourceManager.getInstance().getMediaType(session);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		PSResourceManager.getInstance().setMediaState(session, PSResourceManager.STATE_STOPPED);
		
		switch (mediaType) {
		case 1:
			if(session.startsWith("airplay")) {
				LogUtils.d(TAG, "stop airplay video");
				// Only this branch passes isFinished on, which is the sole difference between a
				// stop and a finish for these sessions.
				AirplayHandler.getInstance().onVideoPlayFinished(isFinished);
				AirplayHandler.getInstance().onSendVideoEvent("stopped");
				AirplayHandler.getInstance().onExitVideoPlayer();
				// The shared audio and video channels are closed only when no other airplay
				// session remains, so stopping one of two airplay sessions leaves the channels
				// open for the other.
				if(!PSResourceManager.getInstance().hasOtherAirplay()) {
					LogUtils.d(TAG, "close airplay video channel&audio channel");
					AirplayHandler.getInstance().onCloseAudioChannel();
					AirplayHandler.getInstance().onCloseVideoChannel();
				}
			}
			else if(session.startsWith("gala") || session.startsWith("net")) {
				LogUtils.d(TAG, "stop qiyi&net video");
				QimoHandler.getInstance().onStoped();
			}
			else if(session.startsWith("dlna")) {
				LogUtils.d(TAG, "stop dlna video");
				QimoHandler.getInstance().onStopDLNA();
			}
			break;
		case 2:
			if(session.startsWith("airplay")) {
				LogUtils.d(TAG, "stop airplay audio");
				AirplayHandler.getInstance().onExitAudioPlayer();
			}
			else if(session.startsWith("qplay")) {
				LogUtils.d(TAG, "stop qplay audio");
				QimoHandler.getInstance().onStopQplay();
			}
			else if(session.startsWith("dlna")) {
				LogUtils.d(TAG, "stop dlna audio");
				QimoHandler.getInstance().onStopDLNA();
			}
			break;
		case 3:
			if(session.startsWith("airplay")) {
				LogUtils.d(TAG, "stop airplay picture");
				AirplayHandler.getInstance().onExitPicturePlayer();
			}
			else if(session.startsWith("dlna")) {
				LogUtils.d(TAG, "stop dlna picture");
				QimoHandler.getInstance().onStopDLNA();
			}
			else if(session.startsWith("gala")) {
				LogUtils.d(TAG, "stop qiyi picture");
				QimoHandler.getInstance().onStoped();
			}
			break;
		case 4:
			LogUtils.d(TAG, "stop mirror");
			// Mirror mode is left only when the stopped session is the active one; stopping an
			// inactive mirror session changes only its recorded state.
			if(PSResourceManager.getInstance().isActive(session)) {
				AirplayHandler.getInstance().exitMirrorMode();
				AirplayHandler.getInstance().onExitVideoPlayer();
			}
			break;
		}
		if (videoInfo == null) {
			LogUtils.d(TAG, "setStop [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// This is the last message for the session, and it is sent before removeResource drops the
		// resource.
		sendCallbackInfo(videoInfo.setPlayState(PSResourceManager.STATE_STOPPED));
		
		PSResourceManager.getInstance().removeResource(session);
	}
	
	/**
	 * Not synchronized like play, pause and stop; only the send takes the lock. The handler is
	 * notified before the callback info is looked up, so it hears the change even when the info is
	 * missing, and airplay sessions pass on only the mute flag, not the level. The session must be
	 * non-null, since startsWith is called on it.
	 */
	public void changeVolume(String session, int position, int volume, boolean mute) {
		LogUtils.d(TAG, "changeVolume session=" + session + ", volume=" + volume + ", mute=" + mute);
		if(session.startsWith("airplay")) {
			AirplayHandler.getInstance().onMuteAudio(mute);
		}
		else if(session.startsWith("dlna") || session.startsWith("qplay")) {
			QimoHandler.getInstance().notifyDLNAVolumeState(volume, mute);
		}
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeVolume [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		sendCallbackInfo(videoInfo.setVolume(volume).setPosition(position));
	}
	
	/**
	 * Follows the pattern of the change methods below: look up the session's info, return after a
	 * log line if it is missing, otherwise set the position, then the one changed field, and send
	 * a single message holding both.
	 */
	public void changeDolby(String session, int position, int supportState) {
		LogUtils.d(TAG, "changeDolby session=" + session + ", dolbyState=" + supportState);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeDolby [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		sendCallbackInfo(videoInfo.setPosition(position).setDolbyState(supportState));
	}
	
	public void changeDuration(String session, int position, int duration){
		LogUtils.d(TAG, "changeDuration session=" + session + ", duration=" + duration);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeDuration [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// Each position update overwrites the stored one, so the duration message also refreshes
		// the current playback position.
		sendCallbackInfo(videoInfo.setPosition(position).setDuration(duration));
	}
	
	public void changePlayRate(String session, int position, float rate) {
		LogUtils.d(TAG, "changeRate session=" + session + ", rate=" + rate);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeRate [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// The rate is passed on as the float it arrives as; nothing here checks its range.
		sendCallbackInfo(videoInfo.setPosition(position).setPlayerRate(rate));
	}
	
	public void changePlayMode(String session, int position, int mode) {
		LogUtils.d(TAG, "changePlayMode session=" + session + ", mode=" + mode);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changePlayMode [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		sendCallbackInfo(videoInfo.setPosition(position).setPlayMode(mode));
	}
	
	public void changeWatchTa(String session, int position, String ta, List<String> ta_vs) {
		LogUtils.d(TAG, "chnangeWatchTa session=" + session + ", tag=" + ta);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "chnangeWatchTa [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// The tag and its list are passed together in one setter call, so both change in the same
		// message.
		sendCallbackInfo(videoInfo.setPosition(position).setTaInfo(ta, ta_vs));
	}
	
	public void changeRemainEpisode(String session, int position, int remain) {
		LogUtils.d(TAG, "changeRemainEpisode session=" + session + ", count=" + remain);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeRemainEpisode [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		sendCallbackInfo(videoInfo.setPosition(position).setRemainEpisode(remain));
	}
	
	public void changeRes(String session, int position, int res) {
		LogUtils.d(TAG, "changeRes, session=" + session + ", res=" + res);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeRes [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// Only the selected resolution changes here; the list of available ones is set separately
		// through changeResList.
		sendCallbackInfo(videoInfo.setPosition(position).setRes(res));
	}
	
	public void changeResList(String session, int position, int[] resList) {
		LogUtils.d(TAG, "changeResList, session=" + session);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeResList [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		sendCallbackInfo(videoInfo.setPosition(position).setResList(resList));
	}
	
	public void changePurchase(String session, int position, boolean needPurchase,
			List<String> data) {
		LogUtils.d(TAG, "changePurchase, session=" + session + ", need purchase=" + needPurchase);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changePurchase [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// The purchase flag and its data list travel together in one setter call and one message.
		sendCallbackInfo(videoInfo.setPosition(position).setNeedPurchase(needPurchase, data));
	}
	
	public void changePosition(String session, int position) {
		LogUtils.d(TAG, "changePosition, session=" + session);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changePosition [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// The plain position update; every other change method above sets the position first in
		// the same way.
		sendCallbackInfo(videoInfo.setPosition(position));
	}
	
	public void changeAudioTrack(String session,int position,AudioTrack audioTrack) {
		// A null track fails with IllegalArgumentException before any lookup, whereas a missing
		// session is only logged and ignored.
		if(audioTrack == null) {
			throw new IllegalArgumentException("AudioTrack is null!");
		}
		LogUtils.d(TAG, "changeAudioTrack, session=" + session + ", audiotrack=" + audioTrack.toString());
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeAudioTrack [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// Only the track's combined id-and-description string is stored, not the AudioTrack
		// object.
		sendCallbackInfo(videoInfo.setPosition(position).setAudioTrack(audioTrack.getTrackIdWithDescription()));
	}
	
	public void changeAudioTracks(String session,int position,AudioTrack[] audioTracks) {
		LogUtils.d(TAG, "changeAudioTracks, session=" + session + ", audiotracks=" + audioTracks);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeAudioTracks [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// A null or empty array leaves the list null instead of an empty array, so both cases send
		// the same value.
		String[] audioTrackNames = null;
		if(audioTracks != null && audioTracks.length>0) {
			audioTrackNames = new String[audioTracks.length];
			for(int i=0;i<audioTracks.length;i++) {
				AudioTrack audioTrack = audioTracks[i];
				// Names keep the input order: element i of the array becomes name i, e.g. two
				// tracks give a two-entry array.
				audioTrackNames[i] = audioTrack.getTrackIdWithDescription();
			}
		}
		sendCallbackInfo(videoInfo.setPosition(position).setAudioTrackList(audioTrackNames));
	}
	
	public void changeOfflineState(String session,int position,int offlineState) {
		LogUtils.d(TAG, "changeOfflineState, session=" + session + ", state=" + offlineState);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeOfflineState [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// The numeric state is stored as its decimal text, e.g. 2 becomes "2".
		sendCallbackInfo(videoInfo.setPosition(position).setOfflineState(String.valueOf(offlineState)));
	}
	
	public void changeSType(String session,int position,String stype) {
		LogUtils.d(TAG, "changeSType, session=" + session + ", type=" + stype);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeSType [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		sendCallbackInfo(videoInfo.setPosition(position).setSType(stype));
	}
	
	public void changeVision(String session,int position,List<String> mv_vs,String mv_did) {
		LogUtils.d(TAG, "changeVision, session=" + session + ", mv_vs=" + mv_vs+ ", mv_did=" + mv_did);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeVision [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// The list and the id are set together, so both reach the receiver in one message.
		sendCallbackInfo(videoInfo.setPosition(position).setVision(mv_vs,mv_did));
	}

	public void changeDanmakuState(String session, int position, int state) {
		LogUtils.d(TAG, "changeDanmakuState, session=" + session + ", state=" + state);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "changeDanmakuState [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		sendCallbackInfo(videoInfo.setPosition(position).setDanmakuState(state));
	}
	
	public void appendFeatureBitmap(String session, int position, int feat) {
		LogUtils.d(TAG, "appendFeatureBitmap, session=" + session + ", feature=" + feat);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "appendFeatureBitmap [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		// Adds one flag to the stored feature bitmap; removeFeatureBitmap takes one out through
		// the same lookup-and-send steps.
		sendCallbackInfo(videoInfo.setPosition(position).appendFeature(feat));
	}
	
	public void removeFeatureBitmap(String session, int position, int feat) {
		LogUtils.d(TAG, "removeFeatureBitmap, session=" + session + ", feature=" + feat);
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.d(TAG, "removeFeatureBitmap [ERROR] session=" + session + " videoInfo = null");
			return;
		}
		sendCallbackInfo(videoInfo.setPosition(position).removeFeature(feat));
	}
	
	/**
	 * Each call reports its progress as pingback events: an empty slot type or a missing info
	 * sends one step-4 "fail" event and no message; otherwise a step-4 "success" event goes out
	 * before the message and a step-5 "success" event after it, so a good call yields two events.
	 */
	public void setAdState(final String session, final String adSlotType, final String aid, final String tid) {
		LogUtils.i(TAG, "setAdState, sesion="+session+" adSlotType="+adSlotType+" adId="+aid+" tunnelData="+tid);
		// TextUtils.isEmpty is true for both null and "", so either value is rejected here.
		if(TextUtils.isEmpty(adSlotType)) {
			LogUtils.e(TAG, "setAdState [ERROR] session=" + session + " adSlotType cannot be empty");
			// Each event map is an anonymous HashMap subclass filled in its initializer block,
			// built fresh per event.
			mPingbackCallback.onPingbackEvent(new HashMap<String,String>(){{
				put("diy_dlna_ad_step", "4_ps_sdk_recd");
				put("result", "fail, adSlotType is empty");
			}});
			return;
		}
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(session);
		if (videoInfo == null) {
			LogUtils.e(TAG, "setAdState [ERROR] session=" + session + " videoInfo = null");
			mPingbackCallback.onPingbackEvent(new HashMap<String,String>(){{
				put("diy_dlna_ad_step", "4_ps_sdk_recd");
				put("result", "fail, playing resource not found");
			}});
			return;
		}
		mPingbackCallback.onPingbackEvent(new HashMap<String,String>(){{
			put("diy_dlna_ad_step", "4_ps_sdk_recd");
			put("result", "success");
		}});
		sendCallbackInfo(videoInfo.setAdState(adSlotType, aid, tid));
		mPingbackCallback.onPingbackEvent(new HashMap<String,String>(){{
			put("diy_dlna_ad_step", "5_ps_sdk_send_phone");
			put("result", "success");
		}});
	}
	
	/**
	 * Every update goes out twice: the getMobileCallbakInfo form with flag false, then the
	 * getLandeRelCallbackInfo form with flag true, both serialized before either is sent. The lock
	 * is the instance monitor the synchronized callers already hold, so re-entry is allowed and
	 * two concurrent updates cannot interleave their message pairs.
	 */
	private synchronized void sendCallbackInfo(QimoVideoCallbakInfo callbackInfo) {
		LogUtils.d(TAG,"sendCallbackInfo:");
		String iqiyiMsg = gson.toJson(callbackInfo.getMobileCallbakInfo());
		LogUtils.d(TAG, "iqiyiMsg:" + iqiyiMsg);
		String landerelMsg = gson.toJson(callbackInfo.getLandeRelCallbackInfo());
		LogUtils.d(TAG, "landerelMsg:" + landerelMsg);
		QimoHandler.getInstance().NotifyMessage(iqiyiMsg, false);
		QimoHandler.getInstance().NotifyMessage(landerelMsg, true);
	}
	
	/**
	 * Reads the session made active by setMediaTransition rather than taking one as an argument.
	 * setPosition changes the stored info, so the given position also carries into later sent
	 * messages; "" is returned when no active info exists.
	 */
	public String getPhoneInfo(int position){
		LogUtils.d(TAG,"getPhoneInfo:");
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(PSResourceManager.getInstance().getActiveSession());
		if (videoInfo == null) {
			LogUtils.d(TAG, "getPhoneInfo [ERROR] session=" + PSResourceManager.getInstance().getActiveSession() + " videoInfo=null");
			return "";
		}
		QimoVideoCallbakInfo callbackInfo = videoInfo.setPosition(position);
		
		String iqiyiMsg = gson.toJson(callbackInfo.getMobileCallbakInfo());
        LogUtils.d(TAG, "getPhoneInfo on phone sync:" + iqiyiMsg);
        return iqiyiMsg;
	}
	
	/**
	 * Same as getPhoneInfo but returns the getLandeRelCallbackInfo form; it also updates the stored
	 * position and returns "" when no active info exists.
	 */
	public String getLandeRelInfo(int position){
		LogUtils.d(TAG,"getLandeRelInfo:");
		QimoVideoCallbakInfo videoInfo = PSResourceManager.getInstance().getVideoCallbackInfo(PSResourceManager.getInstance().getActiveSession());
		if (videoInfo == null) {
			LogUtils.d(TAG, "getLandeRelInfo [ERROR] session=" + PSResourceManager.getInstance().getActiveSession() + " videoInfo = null");
			return "";
		}
		QimoVideoCallbakInfo callbackInfo = videoInfo.setPosition(position);
		
		String landerelInfo = gson.toJson(callbackInfo.getLandeRelCallbackInfo());
		LogUtils.d(TAG, "getLandeRelInfo on LandeRelApp sync:" + landerelInfo);
        return landerelInfo;
	}

}
