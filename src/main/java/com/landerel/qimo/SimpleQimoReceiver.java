/*
 * Holds one shared receiver that runs named commands: controlCommand hands the name and arguments
 * to a CommandExecutor built on this object, and the @Command methods below carry the names
 * QimoHandler sends. Most commands delegate to the QimoHelper, DLNAListenerHandler and
 * QPlayListenerImpl singletons captured at construction. init wires the DLNA, QPlay and AV
 * transport listeners into the helper and records device and version data; startQimoService then
 * starts the helper, whose media renderer supplies the service port and SSDP headers.
 */
package com.landerel.qimo;

import android.content.Context;
import android.util.Log;

import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;
import com.landerel.dlna.DLNAListenerHandler;
import com.landerel.dlna.StandardDLNAListenerImpl;
import com.landerel.qplay.QPlayListenerImpl;
import com.landerel.qplay.QPlayTrack;
import com.landerel.utils.CommandExecutor;
import com.landerel.utils.CommandExecutor.Command;
import com.landerel.utils.CommandExecutor.InvocationException;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Vector;

public class SimpleQimoReceiver {
	private static SimpleQimoReceiver mReceiver;
	private static final String TAG = SimpleQimoReceiver.class.getSimpleName();
	private CommandExecutor mCommandExecutor = new CommandExecutor(this);
	private QimoHelper mQimoHelper = null;
	private DLNAListenerHandler mDLNAHandler = null;
	private QPlayListenerImpl mQPlayListener = null;
	
	/**
	 * Private so getInstance is the only way to obtain a receiver; the three collaborator
	 * singletons are captured once here.
	 */
	private SimpleQimoReceiver() {
		mQimoHelper = QimoHelper.getInstance();
		mDLNAHandler = DLNAListenerHandler.getInstance();
		mQPlayListener = QPlayListenerImpl.getInstance();
	}

	public static synchronized SimpleQimoReceiver getInstance() {
		if (mReceiver == null) {
			mReceiver = new SimpleQimoReceiver();
		}
		return mReceiver;
	}

	/**
	 * 本地控制命令
	 * @param command 控制命令
	 * @param argv 参数
	 * @return 命令的返回值，出错时为 null
	 */
	public Object controlCommand(String command, Object... argv) {
		Object object = null;
		try {
			object = mCommandExecutor.invoke(command, argv);
		} catch (InvocationException e) {
			Log.e(TAG, "controlCommandError:");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e(TAG, "controlCommandError:");
			e.printStackTrace();
		}
		return object;
	}

	@Command
	public void init(String deviceId, String deviceVersion,
			int galaVersion, int galaDevice,
			String appVersion) {

		// One StandardDLNAListenerImpl is shared: the DLNA handler uses it for standard events and
		// the helper uses it as its AV transport callback, while the QPlay listener serves both
		// the handler and the helper.
		StandardDLNAListenerImpl standardDLNAListener = new StandardDLNAListenerImpl();
		mDLNAHandler.setStandardDLNAListener(standardDLNAListener);
		mDLNAHandler.setQPlayDLNAListener(mQPlayListener);
		mQimoHelper.registerDLNACallback(mDLNAHandler);
		mQimoHelper.registerQPlayCallback(mQPlayListener);
		mQimoHelper.registerAVTransportCallback(standardDLNAListener);
		mQimoHelper.setDeviceId(deviceId, deviceVersion);
		mQimoHelper.setIQiyiVersion(galaVersion);
		mQimoHelper.setIQiyiDevice(galaDevice);
		mQimoHelper.setAppVersion(appVersion);
	}
	
	@Command
	public QPlayTrack getQPlayTrack(int id) {
		return QPlayListenerImpl.getInstance().getQPlayTrack(id);
	}
	
	@Command
	public boolean startQimoService(String ipserver, String manuInfo,
			String modelInfo, String systemInfo, long versionInfo,
			String friendlyName, String manuUrl, String uDNPStr,
			String xDLNADoc, int featureBitmap) {
		Log.d(TAG, "startQimoService");
		return mQimoHelper.start(ipserver, manuInfo, modelInfo, systemInfo,
				versionInfo, friendlyName, manuUrl, uDNPStr, xDLNADoc,
				featureBitmap);
	}
	
	@Command
	public boolean stopQimoService() {
		Log.d(TAG, "stopQimoService");
		return mQimoHelper.stop();
	}

	/**
	 * Drops the three references; getInstance keeps returning this same receiver, and the
	 * constructor that sets them does not run again.
	 */
	@Command
	public void clear() {
		mQimoHelper = null;
		mDLNAHandler = null;
		mQPlayListener = null;
	}

	@Command
	public void setDeviceName(String name) {
		mQimoHelper.setName(name);
	}

	@Command
	public Vector<String> getClientList() {
		return mQimoHelper.getClientList();
	}
	
	@Command
	public void onStopDLNA() {
		mDLNAHandler.onStopDLNA();
	}

	@Command
	public void onStoped() {
		mDLNAHandler.onStoped();
	}

	@Command
	public void onPaused() {
		mDLNAHandler.onPaused();
	}
	
	@Command
	public void onPlaying() {
		mDLNAHandler.onPlaying();
	}
	
	@Command
	public void onContinued() {
		mDLNAHandler.onContinued();
	}
	
	@Command
	public void onStopQplay() {
		mDLNAHandler.onStopQplay();
	}
	
	@Command
	public void setLinkedIP(String linkedIp) {
		mQimoHelper.setLinkedIP(linkedIp);
	}
	
	@Command
	public void notifyDLNAVolumeState(int volume, boolean mute) {
		// Reads the helper singleton directly rather than the field, and skips the update when no
		// renderer exists yet.
		MediaRenderer mediaRenderer = QimoHelper.getInstance().getMediaRenderer();
		if (mediaRenderer != null) {
			mediaRenderer.getRenderingControl().setVolumeState(volume, mute);
		}
	}
	
	@Command
	public void NotifyMessage(String cmd, boolean isBindOk) {
		mQimoHelper.NotifyMessage(cmd, isBindOk);
	}
	
	@Command
	public String getLanderelIP() {
		return mQimoHelper.getLanderelIP();
	}
	
	/**
	 * Port and headers come from the helper's media renderer; QimoHandler asks for them only after
	 * startQimoService succeeds.
	 */
	@Command
	public int getQimoServicePort() {
		return mQimoHelper.getMediaRenderer().getHTTPPort();
	}
	@Command
	public Map<String, String> getQimoSsdpHeaderMap() {
		return mQimoHelper.getMediaRenderer().getAnnounceSsdpHeaderMap();
	}
	/**
	 * Answers false whatever its arguments, so QimoHandler.startBLEModule reports not started.
	 */
	@Command
	public boolean startBleModule(Context context, int deviceType, int mainVer, int capBit4Ble, String devName) {
		return false;
	}
	
	@Command
	public boolean stopBleModule() {
		return false;
	}
	
}
