/*
 * Receives playback commands from a connected phone and forwards most of them to the IPhoneAction
 * module obtained through MMHelper, logging each call and usually returning the module's answer.
 * onStart builds a PushVideo from a type-1 MediaInfo and marks the previous session stopped
 * through PSCallbackInfoManager. It then records the new session and playing media in
 * MultiScreenHelper and dispatches the push; any failure becomes an error code in the returned
 * QimoExecutionResult and an MSPingback report. onStart and onSetPlayList share
 * MultiScreenHelper's playlist, and onStart, onSeekTo and onGetPosition share SeekCounter's
 * seeking state. Some commands are sent as short key codes through MSKeyUtils, and many callbacks
 * are left empty or return fixed values.
 */
package com.norlelor.video.app.multiscreen;

import android.view.Surface;

import com.alibaba.fastjson.JSON;
import com.norlelor.video.app.multiscreen.model.PushVideo;
import com.norlelor.video.app.multiscreen.util.ContextProfile;
import com.norlelor.video.app.multiscreen.util.MMHelper;
import com.norlelor.video.app.multiscreen.util.MSKeyUtils;
import com.norlelor.video.app.multiscreen.util.MSLog;
import com.norlelor.video.app.multiscreen.util.SeekCounter;
import com.norlelor.video.app.multiscreen.util.StringUtils;
import com.norlelor.video.lib.framework.core.utils.ProcessHelper;
import com.norlelor.video.lib.share.push.multiscreen.MultiscreenObjects;
import com.norlelor.video.lib.share.push.multiscreen.api.BasePushVideo;
import com.norlelor.video.lib.share.push.multiscreen.api.IPhoneAction;
import com.norlelor.video.module.extend.rx.MmAction;
import com.norlelor.video.module.extend.rx.SimpleObserver;
import com.landerel.gala.PSCallbackInfoManager;
import com.landerel.gala.PSMessageListener;
import com.landerel.gala.qimo.QimoExecutionResult;
import com.landerel.gala.util.AudioTrack;
import com.landerel.gala.util.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PSListenerImpl implements PSMessageListener
{
	/**
	 * Key dispatcher shared by the playback, volume and seek-left/right callbacks, which send
	 * fixed short codes through it instead of calling IPhoneAction.
	 */
	private MSKeyUtils mGalaKeyDispatch = new MSKeyUtils();
	
	@Override
	public QimoExecutionResult onStart(MediaInfo mediaInfo)
	{
		// Both fields are read null-safely here because the null check on mediaInfo only comes
		// later.
		MSLog.log("onStart session=" + (mediaInfo == null ? null : mediaInfo.session) + ", type=" + (mediaInfo == null ? null : mediaInfo.mediaType), MSLog.LogType.MS_FROM_PHONE);
		
		// Clearing the stored playlist lets onSetPlayList accept a new list after this push, since
		// it refuses while a non-empty list is stored.
		MultiScreenHelper.getInstance().setPlayList(null);
		
		// Ends any seek in progress so that onGetPosition stops answering -1 for the new media.
		SeekCounter.getSeekCounter().finishSeek();
		BasePushVideo pushVideo;
		String tvId;
		String sessionId;
		final String processName = ProcessHelper.getCurrentProcessName(ContextProfile.get().getContext());
		// An empty errorCode means success. Each failure branch sets it, and the check near the
		// end turns any non-empty code into result false plus an onPushEnd report.
		String errorCode = "";
		QimoExecutionResult result = new QimoExecutionResult();
		
		if (null == mediaInfo)
		{
			pushVideo = null;
			errorCode = MultiscreenConfig.ERROR_CODE_DATA_EMPTY;
			tvId = "";
			sessionId = "";
		}
		else
		{
			// Only mediaType 1 is pushed. Any other type falls to the else branch with
			// ERROR_CODE_DATA_TYPE_UNKNOW.
			if (mediaInfo.mediaType == 1)
			{
				try 
				{
					pushVideo = new PushVideo().build(mediaInfo.videoInfo, mediaInfo.session);
					tvId = pushVideo.tvid;
					sessionId = mediaInfo.session;
				}
				catch (Exception e)
				{
					// pushVideo stays null on a parse failure, so the dispatch block below is
					// skipped and the exception message is kept as result.msg.
					pushVideo = null;
					tvId = "";
					sessionId = "";
					errorCode = MultiscreenConfig.ERROR_CODE_DATA_PARSE_ERROR;
					result.msg = e.getMessage();
				}
			
				if (pushVideo != null)
				{
					try
					{
						MSLog.log("start play video:" + mediaInfo.videoInfo, MSLog.LogType.MS_FROM_PHONE);

			            // The previous session is marked stopped before setSession overwrites it;
			            // after that the old session id can no longer be read back.
			            String lastSession = MultiScreenHelper.getInstance().getSession();
			            if(!StringUtils.isEmpty(lastSession))
			            {
			            	PSCallbackInfoManager.getInstance().setMediaStop(lastSession);
			            }
	       
			            MultiScreenHelper.getInstance().setSession(mediaInfo.videoInfo.tvId, mediaInfo.session);
			            MultiScreenHelper.getInstance().setPlayingMedia(mediaInfo);
			            
			            // Copies into final locals so the anonymous classes can capture them; the
			            // originals are assigned in several branches and are not effectively
			            // final.
			            final BasePushVideo finalPushVideo = pushVideo;
			            final String finalTvid = tvId;
			            final String finalSessionId = sessionId;
						// An error delivered to onError only reaches the pingback with
						// ERROR_CODE_MM_ERROR. result.result is still set true after subscribe
						// returns.
						MMHelper.withModule(IPhoneAction.class, new MmAction<Object, IPhoneAction>()
						{
							@Override
							public Object execute(IPhoneAction action) 
							{
								action.onPushVideoEvent(finalPushVideo);
								return null;
							}
						}).subscribe(new SimpleObserver() 
						{
							public void onError(Throwable ex) 
							{
								String errorCode = MultiscreenConfig.ERROR_CODE_MM_ERROR;
								String msg = ex.getMessage();
								
								MSPingback.onPushEnd(finalTvid, finalSessionId, errorCode, msg, processName);
							}
						});
						result.result = true;
					}
					catch (Throwable e)
					{
						e.printStackTrace();
						result.result = false;
						result.msg = e.getMessage();
						errorCode = MultiscreenConfig.ERROR_CODE_UNKNOW_ERROR;
					}
				}
			}
			else
			{
				MSLog.log("not support mediaType=" + mediaInfo.mediaType, MSLog.LogType.MS_FROM_PHONE);
				errorCode = MultiscreenConfig.ERROR_CODE_DATA_TYPE_UNKNOW;
				pushVideo = null;
				tvId = "";
				sessionId = "";
			}
		}
		
		// Reported on every call, including failures, where tvId and sessionId are empty strings.
		MSPingback.onPushVideo(tvId, sessionId, processName); // 开始推送到TV端
		
		result.errcode = errorCode;
    	// For example, mediaType 2 leaves errorCode as ERROR_CODE_DATA_TYPE_UNKNOW, so the result
    	// is false and onPushEnd is sent with empty ids.
    	if(!StringUtils.isEmpty(errorCode))
    	{
    		result.result = false;
    		MSPingback.onPushEnd(tvId, sessionId, errorCode, result.msg, processName);// 开始失败
    	}
    	
		return result;
	}

	@Override
	public boolean onSetPlayList(List<MediaInfo> playList, int index)
	{
		MSLog.log("onSetPlayList, size = " + playList.size(), MSLog.LogType.MS_FROM_PHONE);
		
		// A list is accepted only when it is non-empty and no non-empty list is already stored.
		// The first list stays in place until onStart clears it.
		if(playList.size() > 0)
		{
			if(MultiScreenHelper.getInstance().getPlaylist() != null && MultiScreenHelper.getInstance().getPlaylist().size() != 0)
			{
				MSLog.log("onSetPlayList, had list, return");
				return false;
			}
			
	    	List<BasePushVideo> videoList = new ArrayList<BasePushVideo>(playList.size());
			// Entries that are not type 1 are dropped from the pushed list but kept in the stored
			// one. With three entries of which one is type 2, three are stored and two are pushed.
			for (MediaInfo mediaInfo : playList)
			{
				if (mediaInfo.mediaType == 1)
				{
					// Unlike onStart, a failure while building a PushVideo here is not caught and
					// propagates to the caller.
					videoList.add(new PushVideo().build(mediaInfo.videoInfo, mediaInfo.session));
				}
			}
	    	MSLog.log("onSetPlayList, real video size = " + videoList.size(), MSLog.LogType.MS_FROM_PHONE);
	    	
	    	MultiScreenHelper.getInstance().setPlayList(playList);
	    	
	    	MMHelper.getModule(false, IPhoneAction.class).onPushPlayList(videoList);
	    	
	    	return true;
		}
		
		return false;
	}

	@Override
	public void onStop()
	{
		MSLog.log("onStop", MSLog.LogType.MS_FROM_PHONE);
		// The module is told to stop first. Then the playing media is cleared and the stored
		// session is marked stopped; the session value itself stays in MultiScreenHelper.
		MMHelper.getModule(false, IPhoneAction.class).onStopPush();
		
		MultiScreenHelper.getInstance().setPlayingMedia(null);
        String session = MultiScreenHelper.getInstance().getSession();
        if(!StringUtils.isEmpty(session))
        {
        	PSCallbackInfoManager.getInstance().setMediaStop(session);
        }
	}
	
	@Override
	public boolean onPlayNext()
	{
		return false;
	}
	
	@Override
	public boolean onPlayLast()
	{
		return false;
	}
	
	@Override
	public void onClickPlayback()
	{
		MSLog.log("playback", MSLog.LogType.MS_FROM_PHONE);
		// Playback is delivered as a key code through mGalaKeyDispatch rather than as an
		// IPhoneAction call.
		mGalaKeyDispatch.send((short) 50);
	}

	@Override
	public void onPause()
	{
		MSLog.log("onPause", MSLog.LogType.MS_FROM_PHONE);
		MMHelper.getModule(false, IPhoneAction.class).onPause();
	}

	@Override
	public void onSeekTo(int sec)
	{
		MSLog.log("onSeekTo position=" + sec, MSLog.LogType.MS_FROM_PHONE);
		// A seek is counted only when the module accepts it, and onGetPosition then returns -1
		// until SeekCounter stops reporting a seek in progress.
		if (MMHelper.getModule(false, IPhoneAction.class).onSeekChanged(sec))
			SeekCounter.getSeekCounter().doSeek();
	}

	@Override
	public void onResume()
	{
		MSLog.log("onResume", MSLog.LogType.MS_FROM_PHONE);
		MMHelper.getModule(false, IPhoneAction.class).onResume();
	}

	@Override
	public void onSeekContinuousEnd()
	{
	}

	@Override
	public void onSeekLeftContinuousStart()
	{
	}

	@Override
	public void onSeekRightContinuousStart()
	{
	}

	@Override
	public int onGetStopDelay()
	{
		return -1;
	}
	
	@Override
	public void onSetDelayExit(long delayMs, String session)
	{
	}
	
	@Override
	public void onSetEpisodeExit(String episodeId, String session)
	{
	}
		
	@Override
	public int onGetDuration()
	{
		int duration = MMHelper.getModule(false, IPhoneAction.class).onGetDuration();
		MSLog.log("onGetDuration, return " + duration, MSLog.LogType.MS_FROM_PHONE);
		return duration;
	}
	
	@Override
	public int onGetPosition()
	{
		// Returns -1 while a seek is in progress. If the seek check or the module call throws, the
		// exception is swallowed and 0 is returned.
		int position = 0;
		try
		{
    		if (!SeekCounter.getSeekCounter().isSeeking())
    		{
    			position = (int) MMHelper.getModule(false, IPhoneAction.class).getPlayPosition();
    		}
    		else
    		{
    			position = -1;
    		}
		}
		catch (Exception e)
		{
			
		}
		
		MSLog.log("onGetPosition, return = " + position, MSLog.LogType.MS_FROM_PHONE);
		return position;
	}
	
	@Override
	public int onGetVolume()
	{
		return -1;
	}

	@Override
	public boolean onSetVolume(int volume)
	{
		return false;
	}
	
	@Override
	public boolean onGetMuteState()
	{
		return false;
	}

	@Override
	public void onVolumeUp() 
	{
		mGalaKeyDispatch.send((short) 55);
		MSLog.log("volumeUp", MSLog.LogType.MS_FROM_PHONE);
	}

	@Override
	public void onVolumeDown() 
	{
		mGalaKeyDispatch.send((short) 56);
		MSLog.log("volumeDown", MSLog.LogType.MS_FROM_PHONE);
	}
	
	
	@Override
    public void onChangePictureSize(double x, double y, double scale)
    {
    }
	
	@Override
	public QimoExecutionResult onSetRes(String res ,String res_level) 
	{   
		QimoExecutionResult result = new QimoExecutionResult();
		
		try
		{
			// If the module has no two-argument overload, the NoSuchMethodError falls back to the
			// one-argument call, which drops res_level.
			result.result = MMHelper.getModule(false, IPhoneAction.class).onResolutionChanged(res ,res_level);
		}
		catch (NoSuchMethodError e)
		{
			result.result = MMHelper.getModule(false, IPhoneAction.class).onResolutionChanged(res);
		}
		
		MSLog.log("onSetRes, res = " + res + ", res_level = " + res_level + ", result = " + result.result, MSLog.LogType.MS_FROM_PHONE);
		
		return result;
	}
	
	@Override
	public QimoExecutionResult onSetAudioTrack(AudioTrack audiotrack)
	{
		QimoExecutionResult result = new QimoExecutionResult();
		
		// If building or serializing the AudioInfo throws, the module is still called with this
		// empty string.
		String audiotrackJson = "";
		
    	try 
    	{
            MultiscreenObjects.AudioInfo audioInfo = new MultiscreenObjects.AudioInfo(audiotrack.lang, audiotrack.type, audiotrack.channel_type, audiotrack.description);
			// fastjson converts the AudioInfo into a JSON structure, and toString turns it into
			// the JSON text that onSetAudioTrackNew receives.
			audiotrackJson = JSON.toJSON(audioInfo).toString();
		}
    	catch (Exception e)
    	{
    		MSLog.log("onSetAudioTrack, error=" + e.toString(), MSLog.LogType.MS_FROM_PHONE);
		} 
    	
    	result.result = MMHelper.getModule(false, IPhoneAction.class).onSetAudioTrackNew(audiotrackJson);
		
		MSLog.log("onSetAudioTrack, trackId = " + audiotrack +", result = " + result.result, MSLog.LogType.MS_FROM_PHONE);
		return result;
	}

	@Override
	public boolean onSetDanmaku(boolean enable) 
	{
		boolean result = MMHelper.getModule(false, IPhoneAction.class).onSetDanmaku(enable);

		MSLog.log("onSetDanmaku, SetDanmaku = " + enable + " , res = " + result, MSLog.LogType.MS_FROM_PHONE);
		return result;
	}

	@Override
	public boolean onChangeDanmakuConfig(Map danmakuConfig) 
	{
		boolean result = MMHelper.getModule(false, IPhoneAction.class).onChangeDanmakuConfig(danmakuConfig);
		
		MSLog.log("onChangeDanmakuConfig, danmakuConfig = " + danmakuConfig + "; res = " + result, MSLog.LogType.MS_FROM_PHONE);
		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map onGetDanmakuConfig() 
	{
		Map danmakuConfig = MMHelper.getModule(false, IPhoneAction.class).onGetDanmakuConfig();
		
		MSLog.log("onGetDanmakuConfig", MSLog.LogType.MS_FROM_PHONE);
		return danmakuConfig;
	}

	@Override
	public boolean onChangeWatchTa(String tvId, String qipuId)
	{
		return false;
	}

	@Override
	public void onChangeMirrorSurfaceSize(int width, int height)
	{
	}

	@Override
	public Surface onGetMirrorSurface()
	{
		return null;
	}

	@Override
	public void onSeekLeft()
	{
		mGalaKeyDispatch.send((short) 2);
		MSLog.log("onSeekLeft", MSLog.LogType.MS_FROM_PHONE);
	}

	@Override
	public void onSeekRight()
	{
		mGalaKeyDispatch.send((short) 3);
		MSLog.log("onSeekRight", MSLog.LogType.MS_FROM_PHONE);
	}

	@Override
	public void onUpdateLyric(String lyric)
	{
	}

	@Override
	public void onUpdateAudioInfo(MediaInfo.AudioInfo audioInfo)
	{
	}

	@Override
    public QimoExecutionResult onFeedback(String feedbackInfo)
    {
		QimoExecutionResult result = new QimoExecutionResult();
		
		result.result = MMHelper.getModule(false, IPhoneAction.class).onFeedback(feedbackInfo);

		MSLog.log("onFeedback, feedbackResult = " + result.result, MSLog.LogType.MS_FROM_PHONE);
		return result;
    }

    @Override
    public Object controlCommand(String command, Object... parameters) throws Exception
    {
    	// Returns null for a null command or for null or empty parameters. "onChangeVision" is the
    	// only command handled; every other command also returns null.
    	if (command == null || parameters == null || !(parameters.length > 0))
    	{
    		return null;
    	}
    	
    	if(command.equals("onChangeVision"))
    	{
    		try
    		{
    			// The first parameter must be a String. A ClassCastException or a module exception
    			// is printed and falls through to return null.
    			String vision_id = (String)parameters[0];
    			boolean rst = MMHelper.getModule(false, IPhoneAction.class).changeView(vision_id);
    			MSLog.log("onChangeVision, vision_id = " + vision_id + ", ret = " + rst);
    			return rst;
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    	
    	return null;
    }

	@Override
	public void onSetPlayRate(float rate)
	{
		MSLog.log("onSetPlayRate, PlayRate = " + rate, MSLog.LogType.MS_FROM_PHONE);
		// The rate is passed to the module, but onGetRate still returns 1.0 regardless of this
		// call.
		MMHelper.getModule(false, IPhoneAction.class).onSetPlayRate(rate);
	}

	@Override
	public float onGetRate()
	{
		return 1.0f;
	}

	@Override
	public void onSetRate(float rate)
	{
	}

	@Override
	public boolean onSetDolby(boolean en)
    {
		boolean result = MMHelper.getModule(false, IPhoneAction.class).onSetDolby(en);
		MSLog.log("onSetDolby, Dolby = " + en + ", res = " + result, MSLog.LogType.MS_FROM_PHONE);
		return result;
    }

	@Override
	public boolean onSetPlayMode(int mode)
	{
		// The requested mode is only logged, and the call reports that it was not handled.
		MSLog.log("onSetPlayMode mode=" + mode);
		
		return false;
	}

	@Override
	public String onSaveAudioAlbum(String name, ByteArrayOutputStream stream)
	{
		return null;
	}

	@Override
	public void onStoreImage(String name, ByteArrayOutputStream stream)
	{
	}
}
