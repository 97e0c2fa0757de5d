/*
 * Subclass of PSConfigInfo that adds only a readable toString of the inherited device and app
 * fields.
 */
package com.norlelor.video.app.multiscreen.model;

import com.landerel.gala.PSConfigInfo;

public class PSConfig extends PSConfigInfo {
	@Override
	public String toString() {
		// Most fields are wrapped in single quotes, while hardOper, mGalaVersion and mGalaDevice
		// are printed bare.
		return "PSConfig{" +
				"appVersion='" + appVersion + '\'' +
				", hardVersion='" + hardVersion + '\'' +
				", uuid='" + uuid + '\'' +
				", hardOper=" + hardOper +
				", deviceName='" + deviceName + '\'' +
				", deviceId='" + deviceId + '\'' +
				", targetInterface='" + targetInterface + '\'' +
				", iconPath='" + iconPath + '\'' +
				", featureBitmap='" + featureBitmap + '\'' +
				", cachePath='" + cachePath + '\'' +
				", mGalaVersion=" + mGalaVersion +
				", mGalaDevice=" + mGalaDevice +
				'}';
	}
}
