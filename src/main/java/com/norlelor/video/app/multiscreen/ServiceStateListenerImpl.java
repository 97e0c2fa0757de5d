/*
 * Tracks the phone-side service lifecycle. onQimoResult and onServiceStopped write the static
 * connection flag and timestamps in RunningState and notify IPhoneAction with ONLINE or OFFLINE.
 * The SSDP headers reported for a connecting phone are stored in MultiScreenHelper and cleared
 * when the service stops. onPushVideo events then report to MSPingback.
 */
package com.norlelor.video.app.multiscreen;

import com.norlelor.video.app.multiscreen.util.MMHelper;
import com.norlelor.video.app.multiscreen.util.MSLog;
import com.norlelor.video.app.multiscreen.util.RunningState;
import com.norlelor.video.lib.share.push.multiscreen.api.IPhoneAction;
import com.norlelor.video.lib.share.push.multiscreen.api.MSMessage;
import com.landerel.gala.PSServiceManager;

import java.util.Map;

/**
 * 描述: 实现生命周期监听
 */
public class ServiceStateListenerImpl implements PSServiceManager.ServiceStateCallback
{
	/**
	 * 获取回复QIMO返回状态
	 */
	@Override
	public void onQimoResult(boolean isPhoneConnecting)
	{
		// The flag is written on both outcomes. The connect timestamp is recorded only for true,
		// and a false here does not update the disconnect timestamp.
		RunningState.isPhoneConnected = isPhoneConnecting;
		MSLog.log("onQimoResult: " + isPhoneConnecting, MSLog.LogType.BASE);
		
		if (isPhoneConnecting)
		{
			RunningState.sLastConnectTimeStamp = System.currentTimeMillis();
			MMHelper.getModule(false, IPhoneAction.class).onNotifyEvent(MSMessage.RequestKind.ONLINE, null);
		}
		else
		{
			MMHelper.getModule(false, IPhoneAction.class).onNotifyEvent(MSMessage.RequestKind.OFFLINE, null);
		}
		// The start pingback is sent for both connecting and disconnecting results, carrying the
		// flag.
		MSPingback.onDlnaStart(isPhoneConnecting);
	}

	/**
	 * 手机连接ssdp上报
	 */
	@Override
	public void onQimoSsdpHeaderMapUpdate(Map<String,String> ssdpHeaderMap)
	{
		MSLog.log("onQimoSsdpHeaderMapUpdate: " + ssdpHeaderMap, MSLog.LogType.BASE);
		MultiScreenHelper.getInstance().setSsdpHeaderMap(ssdpHeaderMap);
	}

	@Override
	public void onAirplayResult(boolean result)
	{
	}

	@Override
	public void onPushServiceResult(boolean result)
	{
	}

	@Override
	public void onAirplayServicePublished(String ipAddress)
	{
	}

	@Override
	public void onQimoServicePublished(String friendlyName, String ipAddress, int port)
	{
	}

	@Override
	public void onServiceStopped()
	{
		// Stopping both resets the connection state and clears the stored SSDP headers, so a later
		// connection starts without stale header data.
		RunningState.isPhoneConnected = false;
		RunningState.sLastDisconnectTimeStamp = System.currentTimeMillis();
		MultiScreenHelper.getInstance().setSsdpHeaderMap(null);
		MMHelper.getModule(false, IPhoneAction.class).onNotifyEvent(MSMessage.RequestKind.OFFLINE, null);
		
		MSLog.log("onServiceStopped", MSLog.LogType.BASE);
	}
}
