/*
 * Holds the settings the projection service reads at startup: a bitmask of protocols to enable,
 * the client role in `user`, and identifiers such as deviceId and uuid. The constructor calls
 * fixConfigInfo, which resolves `user` and then derives targetService, mGalaVersion and
 * mGalaDevice from it. Because of that order, a caller that assigns these fields after
 * construction overrides the derived values. includeService tests the mask through
 * getTargetService, and autofillConfigInfo makes sure a valid uuid exists, persisting it in shared
 * preferences.
 */
package com.landerel.gala;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landerel.utils.CommonUtil;

import java.lang.ref.WeakReference;

public class PSConfigInfo {
    public static final int QIMO_SERVICE = 0x01;   // 乐视协议
    public static final int AIRPLAY_SERVICE = 0x02;   // AIRPLAY协议

    public static final int DLNA_SERVICE = 0x04;   // DLNA协议
    public static final int KEPLER_SERVICE = 0X08; // 开普勒协议

    public static final int USER_GALA = 1; // ott大厅
    public static final int USER_VR = 2; // VR大厅
    public static final int USER_HISENSE = 3; // 海信大厅
    public static final int USER_TVSDK = 4; // TVSDK大厅


    // for qimo config
    public int mGalaDevice;                 // device type
    /**
     * Starts at 3; fixConfigInfo lowers it to 2 only for USER_GALA, and every other role keeps 3.
     */
    public int mGalaVersion = 3;            // version
    public String deviceId;                 // device id

    // config info for main
    public int targetService = QIMO_SERVICE | AIRPLAY_SERVICE | DLNA_SERVICE;

    /**
     * A value of 0 or below means unresolved, and fixConfigInfo replaces it with a concrete role.
     */
    public int user = 0;

    public String cachePath;
    public String deviceName; // 设备名称
    public String appVersion;
    public String extAirplayLibsPath; // AirplayLibs库的路径
    public String hardVersion = "0"; // 硬件版本
    public String iconPath;

    public String featureBitmap; // 能力位图字符串
    public String targetInterface; // 打开微投服务的指定网卡
    public long hardOper; // 硬解禁用能力掩码
    public String uuid;

    public PSConfigInfo() {
        // here is no guarantee that 'user' field default value is same as
        // the right assigned one in fixConfigInfo function, so call-it
        // here.

        fixConfigInfo();

        Log.i("PSConfigInfo", "Construct PSConfigInfo...user=" + this.user
                + "...targetService=" + this.targetService);
    }

    public boolean useTvDomain() {
        // True only for USER_GALA (1) and USER_TVSDK (4), so USER_VR, USER_HISENSE and any
        // unresolved value give false.
        return this.user == USER_GALA || this.user == USER_TVSDK;
    }

    public int getTargetService() {
        int ret = this.targetService;
        Log.i("PSConfigInfo", "getTargetService...ret=" + ret + "...user="
                + this.user);
        return ret;
    }

    public void setTargetService(int tarService) {
        Log.i("PSConfigInfo", "setTargetService...cur=" + this.targetService
                + "...tar=" + tarService + "...user=" + this.user);
        this.targetService = tarService;
    }

    public String user2String() {
        // USER_HISENSE and any unresolved or unknown value keep this default tag, since only three
        // roles have their own branch.
        String ret = "qiyi_undef";

        if (this.user == USER_GALA) {
            ret = "qiyiguo_01";
        } else if (this.user == USER_VR) {
            ret = "qiyivr_01";
        } else if (this.user == USER_TVSDK) {
            ret = "tvsdk_01";
        }

        return ret;
    }

    // 此函数会改变: 'user'、'targetService'、'mGalaVersion'和'mGalaDevice'字段数值.
    public void fixConfigInfo() {
        // With sUser fixed to "ott", any user <= 0 becomes USER_GALA, and the other branches are
        // not reached with this value.
        if (this.user <= 0) {
            String sUser = "ott";
            if (TextUtils.equals(sUser, "vr")) {
                this.user = USER_VR;
            } else if (TextUtils.equals(sUser, "ott")) {
                this.user = USER_GALA;
            } else if (TextUtils.equals(sUser, "tvsdk")){
                this.user = USER_TVSDK;
            } else {
                this.user = USER_HISENSE;
            }
        }
        // Worked case: USER_GALA sets version 2 and device 3 and leaves targetService at its
        // default 0x01|0x02|0x04 = 0x07. USER_HISENSE narrows it to QIMO_SERVICE alone, and a
        // value outside 1..4 matches no case and changes nothing.
        switch (this.user) {
            case USER_HISENSE: {
                this.targetService = QIMO_SERVICE;
                break;
            }
            case USER_VR: {
                this.mGalaDevice = 2;
                break;
            }

            case USER_GALA:
                this.mGalaVersion = 2;
                this.mGalaDevice = 3;
                break;
            case USER_TVSDK:
                this.mGalaDevice = 2;
                break;

        }
    }

    /**
     * Keeps a uuid that already passes checkUUID; otherwise it reads the stored "uuid" preference,
     * and if that fails too it creates one from deviceId and saves it. deviceId should therefore
     * be set before this call. Returns this for chaining.
     */
    public PSConfigInfo autofillConfigInfo(WeakReference<Context> context) {
        if (CommonUtil.checkUUID(this.uuid) == false) {
            this.uuid = (String) CommonUtil.getSharedPreferencesParam(context, "uuid", "");
            if (CommonUtil.checkUUID(this.uuid) == false) {
                this.uuid = CommonUtil.createUUID(this.deviceId);
                CommonUtil.setSharedPreferencesParam(context, "uuid", this.uuid);
            }
        }
        return this;
    }

    public boolean includeService(int service) {
        // Every bit of `service` must be set: with 0x07, DLNA (0x04) gives 0x04 == 0x04 and is
        // true, while KEPLER (0x08) gives 0 and is false. A combined argument such as 0x05 needs
        // both bits, and each check also logs through getTargetService.
        return (getTargetService() & service) == service;
    }

}
