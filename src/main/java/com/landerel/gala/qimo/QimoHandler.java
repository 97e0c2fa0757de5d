/*
 * Forwards playback, service and device commands from the app to a SimpleQimoReceiver by name
 * through its controlCommand, and turns the untyped answers back into booleans, ports, maps and
 * lists. The receiver must be set with setQimoReceiver before any other call, since every
 * forwarding method dereferences it. startQimoService resolves a local IP, starts the Qimo module,
 * then hands its port and SSDP header map to PSServiceManager. The bound flag set by setBound
 * gates startQimoService and triggers a stop request when it turns true.
 */
package com.landerel.gala.qimo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landerel.gala.PSConfigInfo;
import com.landerel.gala.PSServiceManager;
import com.landerel.utils.CommonUtil;
import com.landerel.gala.util.NetProfileUtil;
import com.landerel.qimo.SimpleQimoReceiver;
import com.landerel.qplay.QPlayTrack;
import com.landerel.service.LanderelConnectorService;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListSet;

public class QimoHandler {
	private static final String TAG = QimoHandler.class.getSimpleName();
	private static QimoHandler instance = null;
	private SimpleQimoReceiver mQimoReceiver = null;
	/**
	 * When true, startQimoService does nothing and reports success.
	 */
	private boolean isBound = false;
	public static final int QIMO_EVENT_PAUSE = 1;
	public static final int QIMO_EVENT_PLAYING = 2;
	
	/**
	 * The stop runs on a new thread so setBound returns without waiting on the receiver; it is
	 * requested only when the flag becomes true and a receiver is already set.
	 */
	public synchronized void setBound(boolean isBound) {
		Log.i(TAG, "[setBound] " + isBound);
		this.isBound = isBound;
		if (this.isBound && mQimoReceiver != null) {
			new Thread(new Runnable() {
				public void run() {
					stopQimoService();
				}
			}).start();
		}
	}

	/**
	 * Lazy singleton; the class lock makes the null check and the creation one step, so concurrent
	 * first calls share one handler.
	 */
	public static synchronized QimoHandler getInstance() {
		if(instance == null){
			instance = new QimoHandler();
		}
		return instance;
	}
	
	public synchronized void setQimoReceiver(SimpleQimoReceiver receiver) {
		mQimoReceiver = receiver;
	}

	public void onInit(String deviceId, String deviceVersion,
			int galaVersion, int galaDevice,
			String appVersion) {
		mQimoReceiver.controlCommand("init", deviceId, deviceVersion,
				galaVersion, galaDevice, appVersion);
	}

	/**
	 * 作为 Qimo service 的入口
	 */
	public boolean startQimoService(Context context, PSConfigInfo configInfo) {
		Log.i(TAG, "[startQimoService]");
		// While bound, report success without starting anything, matching the stop request made by
		// setBound.
		if (isBound) {
			Log.i(TAG, "[startQimoService] Skip isBound = true");
			return true;
		}
		boolean isRunning = false;
		if (context != null && configInfo != null) {
			String ipResult[] = null;
			// With no target interface configured, the address comes from the no-interface
			// overload of getIp; otherwise it is looked up for the named interface.
			if(TextUtils.isEmpty(configInfo.targetInterface)) {
				ipResult = NetProfileUtil.getIp(context);
			} else {
				ipResult = NetProfileUtil.getIp(context, configInfo.targetInterface);
			}
			// Element 0 is the address the module serves on and element 1 is passed with it to
			// PSServiceManager, so both must be present.
			if(ipResult == null || ipResult.length != 2 || TextUtils.isEmpty(ipResult[0])) {
				Log.d(TAG, "onStart qimo fail! no serverIp");
				return false;
			}
			// Arguments are positional against the receiver's startQimoService, so DEVICE_VERSION
			// lands in manuInfo and deviceId in manuUrl. featureBitmap must parse as a decimal int
			// or parseInt throws. The Boolean cast unboxes, so a null answer throws
			// NullPointerException rather than returning false.
			isRunning = (Boolean) mQimoReceiver.controlCommand(
					"startQimoService", ipResult[0], CommonUtil.DEVICE_VERSION,
					configInfo.iconPath, configInfo.uuid, configInfo.hardOper,
					configInfo.deviceName, configInfo.deviceId, "", "",
					Integer.parseInt(configInfo.featureBitmap));
			Log.i(TAG, "[startQimoService] Start qimo module ret = "
					+ isRunning);
			if(isRunning) {
				// Port and SSDP header map are fetched only after a successful start.
				int port = (Integer) mQimoReceiver.controlCommand("getQimoServicePort");
				PSServiceManager.getInstance().onQimoServicePublished(ipResult[1], ipResult[0], port);
				@SuppressWarnings("unchecked")
				Map<String, String> headerMap = (Map<String, String>) mQimoReceiver.controlCommand("getQimoSsdpHeaderMap");
				PSServiceManager.getInstance().onQimoSsdpHeaderMapUpdate(headerMap);
			}
		}
		return isRunning;
	}

	/**
	 * 作为 Qimo service 的入口
	 */
	public boolean stopQimoService() {
		Log.i(TAG, "[stopQimoService]");
		return (Boolean) mQimoReceiver.controlCommand("stopQimoService");
	}
	
	/**
	 * 作为 Push Service 的入口 
	 */
	public boolean startPushService(Context context, PSConfigInfo configInfo) {
    	mQimoReceiver.controlCommand("setImHost", "http://im-api.example");
		// A command the receiver lacks answers null, which counts as not started.
		return Boolean.TRUE.equals(mQimoReceiver.controlCommand(
				"startPushService",
				context, "1", configInfo.deviceId, "IM",
				CommonUtil.DEVICE_VERSION, configInfo.deviceName,
				configInfo.featureBitmap, "", String.valueOf(configInfo.hardOper)));
	}

	/**
	 * 作为 Push Service 的入口 
	 */
	public boolean stopPushService() {
		return Boolean.TRUE.equals(mQimoReceiver.controlCommand("stopPushService"));
	}
	
	/**
	 * 作为 BLE 模块的入口
	 */
	public boolean startBLEModule(Context context, PSConfigInfo configInfo) {
		// Both DEVICE_VERSION and featureBitmap must be decimal ints, and the device type is fixed
		// at 1; the Boolean cast unboxes the answer as in startQimoService.
		return (Boolean) mQimoReceiver.controlCommand("startBleModule", context, 1,
				Integer.parseInt(CommonUtil.DEVICE_VERSION),
        		Integer.parseInt(configInfo.featureBitmap), 
        		configInfo.deviceName);
	}

	/**
	 * 作为 BLE 模块的入口
	 */
	public boolean stopBLEModule() {
		return (Boolean) mQimoReceiver.controlCommand("stopBleModule");
	}
	
	public void clear() {
		mQimoReceiver.controlCommand("clear");
	}
	
	public void setDeviceName(String name) {
		mQimoReceiver.controlCommand("setDeviceName", name);
	}

	@SuppressWarnings("unchecked")
	public Vector<String> getClientList() {
		return (Vector<String>) mQimoReceiver
				.controlCommand("getClientList");
	}
	
	public void onStopDLNA() {
		mQimoReceiver.controlCommand("onStopDLNA");
	}
	
	public void onStoped() {
		mQimoReceiver.controlCommand("onStoped");
	}
	
	public void onPaused() {
		mQimoReceiver.controlCommand("onPaused");
	}
	
	public void onPlaying() {
		mQimoReceiver.controlCommand("onPlaying");
	}
	
	public void onContinued() {
		mQimoReceiver.controlCommand("onContinued");
	}
	
	public void onStopQplay() {
		mQimoReceiver.controlCommand("onStopQplay");
	}
	
	public void notifyDLNAVolumeState(int volume, boolean mute) {
		mQimoReceiver.controlCommand("notifyDLNAVolumeState", volume, mute);
	}
	
	/**
	 * The message goes to the receiver first, then to LanderelConnectorService.
	 */
	public void NotifyMessage(String cmd, boolean isBindOk) {
		mQimoReceiver.controlCommand("NotifyMessage", cmd, isBindOk);
		LanderelConnectorService.sendNotifyMessage(cmd, isBindOk);
	}
	
	public void onSendVideoEvent(int event) {
		// Only the two QIMO_EVENT codes are forwarded; any other value is ignored.
		switch (event) {
		case QIMO_EVENT_PAUSE:
			onPaused();
			break;
		case QIMO_EVENT_PLAYING:
			onPlaying();
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	public int getBindClientNumber() {
		ConcurrentSkipListSet<String> clientSet = (ConcurrentSkipListSet<String>) mQimoReceiver
				.controlCommand("getPushServiceClients");
		// A null answer, as from a failed command, counts as zero clients.
		if (clientSet == null) {
			return 0;
		}
		return clientSet.size();
	}
	
	public QPlayTrack getQPlayTrack(int id) {
		return (QPlayTrack) mQimoReceiver.controlCommand("getQPlayTrack", id);
	}
	
	public String getLanderelIP() {
		return (String) mQimoReceiver.controlCommand("getLanderelIP");
	}
}
