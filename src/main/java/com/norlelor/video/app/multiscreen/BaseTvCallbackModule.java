/*
 * Unpacks ModuleBean messages sent to the TV callback module and replays them as calls on
 * ITVCallback, reading each positional argument from the keys arg0, arg1 and so on. Queries go
 * through getDataFromModule and getData, which serve actions 14, 30 and 31 and hand back the
 * result. Commands go through sendDataToModule and doAction, which cover actions 0 to 13 and 15 to
 * 29 and return nothing. Both paths check the module id first, catch and log any exception, and
 * release the bean in a finally block, so a cast or unboxing failure is logged instead of reaching
 * the sender.
 */
package com.norlelor.video.app.multiscreen;

import android.content.Context;

import com.norlelor.video.lib.share.push.multiscreen.api.AudioInfo;
import com.norlelor.video.lib.share.push.multiscreen.api.ITVCallback;
import com.norlelor.video.module.icommunication.BaseCommunication;
import com.norlelor.video.module.icommunication.Callback;
import com.norlelor.video.module.icommunication.ModuleBean;
import com.norlelor.video.lib.framework.core.utils.LogUtils;

import java.util.List;

public abstract class BaseTvCallbackModule extends BaseCommunication<ModuleBean> implements ITVCallback {
    protected static final String TAG = "TvCallbackModule";
    protected Context mContext;

    public String getModuleName() {
        return "TvCallback";
    }

    protected boolean checkActionModule(ModuleBean module) {
        // Rejects null beans and beans whose module id is not this module's fixed constant; a
        // rejected bean is released without dispatch.
        return module != null && module.getModule() == 973078528;
    }

    /**
     * Returns null for a rejected bean, for an action other than 14, 30 or 31, or when getData
     * throws. The cast to V is unchecked, so a type mismatch only fails at the caller's
     * assignment.
     */
    public <V> V getDataFromModule(ModuleBean arg) {
        V v = null;
        try {
            if (checkActionModule(arg)) {
                v = (V) getData(arg);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, new Object[]{"getDataFromModule# error=", e});
            LogUtils.isDebug();
        } finally {
            ModuleBean.release(arg);
        }
        return v;
    }

    private Object getData(ModuleBean moduleBean) {
        // pArg0 is declared once and reused by actions 30 and 14, because both read a string from
        // arg0.
        String pArg0;
        Object result = null;
        switch (moduleBean.getAction()) {
            // Action 30 passes a single key string from arg0 to getValuesByKeys and returns
            // whatever that call yields.
            case 30:
                pArg0 = (String) moduleBean.getArg("arg0");
                LogUtils.d(TAG, new Object[]{"getData# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pArg0});
                result = getValuesByKeys(pArg0);
                break;
            // Action 31 reads no arguments from the bean.
            case 31:
                LogUtils.d(TAG, new Object[]{"getData# action=", Integer.valueOf(moduleBean.getAction())});
                result = getPSQrCodeParams();
                break;
            // Takes two string arguments, the session in arg0 and the JSON in arg1.
            case 14:
                pArg0 = (String) moduleBean.getArg("arg0");
                String pJson = (String) moduleBean.getArg("arg1");
                LogUtils.d(TAG, new Object[]{"getData# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pArg0, ", arg1=", pJson});
                result = extendMethod(pArg0, pJson);
                break;
        }
        // Any other action returns null, which the caller cannot tell apart from a handler that
        // itself returned null.
        return result;
    }

    /**
     * Commands return nothing to the sender. A failed module check, a bad cast or an exception
     * from the handler ends only in a log entry, and the bean is released afterwards.
     */
    public <V> void sendDataToModule(ModuleBean arg, Callback<V> callback) {
        try {
            if (checkActionModule(arg)) {
                doAction(arg, callback);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, new Object[]{"sendDataToModule# error=", e});
            LogUtils.isDebug();
        } finally {
            ModuleBean.release(arg);
        }
    }

    /**
     * Each case reads its arguments by fixed position and returns right after one handler call; an
     * action with no case, such as 14, falls out of the switch and does nothing. A value of
     * another type, such as a Long where an Integer is expected, throws ClassCastException, which
     * sendDataToModule catches.
     */
    private <V> void doAction(ModuleBean moduleBean, Callback<V> callback) {
        switch (moduleBean.getAction()) {
            case 0:
                String pCoopKey = (String) moduleBean.getArg("arg0");
                Integer pPlayId = (Integer) moduleBean.getArg("arg1");
                String pAlbumId = (String) moduleBean.getArg("arg2");
                String pTvId = (String) moduleBean.getArg("arg3");
                String pName = (String) moduleBean.getArg("arg4");

                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey, ", arg1=", pPlayId, ", arg2=", pAlbumId, ", arg3=", pTvId, ", arg4=", pName});
                // Action 0 passes all five values through unchanged, in argument order.
                setMediaPlay(pCoopKey, pPlayId, pAlbumId, pTvId, pName);
                return;

            // Action 1 needs only the coop key and the play id.
            case 1:
                String pCoopKey1 = (String) moduleBean.getArg("arg0");
                Integer pPlayId1 = (Integer) moduleBean.getArg("arg1");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey1, ", arg1=", pPlayId1});
                setMediaPause(pCoopKey1, pPlayId1);
                return;

            case 2:
                // Action 2 identifies the item by the tvId in arg1 rather than by a play id.
                String pCoopKey2 = (String) moduleBean.getArg("arg0");
                String pTvId1 = (String) moduleBean.getArg("arg1");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey2, ", arg1=", pTvId1});
                setMediaStop(pCoopKey2, pTvId1);
                return;

            // Action 3 adds the end type string in arg2 after the coop key and the tvId.
            case 3:
                String pCoopKey3 = (String) moduleBean.getArg("arg0");
                String pTvId2 = (String) moduleBean.getArg("arg1");
                String pEndType = (String) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey3, ", arg1=", pTvId2, ", arg2=", pEndType});
                setMediaFinish(pCoopKey3, pTvId2, pEndType);
                return;

            // Action 4 carries the Dolby state as an Integer in arg2.
            case 4:
                String pCoopKey4 = (String) moduleBean.getArg("arg0");
                Integer pPlayId2 = (Integer) moduleBean.getArg("arg1");
                Integer pState = (Integer) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey4, ", arg1=", pPlayId2, ", arg2=", pState});
                changeDolby(pCoopKey4, pPlayId2, pState);
                return;

            // Action 5 carries the duration as an Integer in arg2, after the coop key and the play
            // id.
            case 5:
                String pCoopKey5 = (String) moduleBean.getArg("arg0");
                Integer pPlayId3 = (Integer) moduleBean.getArg("arg1");
                Integer pDuration = (Integer) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey5, ", arg1=", pPlayId3, ", arg2=", pDuration});
                changeDuration(pCoopKey5, pPlayId3, pDuration);
                return;

            // Action 6 is the only case that reads a Float, so a Double stored under arg2 fails
            // the cast.
            case 6:
                String pCoopKey6 = (String) moduleBean.getArg("arg0");
                Integer pPlayId4 = (Integer) moduleBean.getArg("arg1");
                Float pPlayRate = (Float) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey6, ", arg1=", pPlayId4, ", arg2=", pPlayRate});
                changePlayRate(pCoopKey6, pPlayId4, pPlayRate);
                return;

            case 7:
                String pCoopKey7 = (String) moduleBean.getArg("arg0");
                Integer pRes = (Integer) moduleBean.getArg("arg1");
                Integer pPlayId5 = (Integer) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey7, ", arg1=", pRes, ", arg2=", pPlayId5});
                // Here arg1 holds the resolution and arg2 the play id, unlike the neighbouring
                // cases, and the call reorders them to coop key, play id, resolution.
                changeRes(pCoopKey7, pPlayId5, pRes);
                return;

            case 8:
                String pCoopKey8 = (String) moduleBean.getArg("arg0");
                Integer pPlayId6 = (Integer) moduleBean.getArg("arg1");
                // Action 8 expects a primitive int array, so an Integer array or a List in arg2
                // throws ClassCastException.
                int[] pResList = (int[]) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey8, ", arg1=", pPlayId6, ", arg2=", pResList});
                changeResList(pCoopKey8, pPlayId6, pResList);
                return;

            case 9:
                String pCoopKey9 = (String) moduleBean.getArg("arg0");
                Integer pPlayId7 = (Integer) moduleBean.getArg("arg1");
                Boolean isPurchaseEnable = (Boolean) moduleBean.getArg("arg2");
                String pAlbumId1 = (String) moduleBean.getArg("arg3");
                String pTvId3 = (String) moduleBean.getArg("arg4");
                String pEpgType = (String) moduleBean.getArg("arg5");

                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey9, ", arg1=", pPlayId7, ", arg2=", isPurchaseEnable, ", arg3=", pAlbumId1, ", arg4=", pTvId3, ", arg5=", pEpgType});
                // Unlike most cases, the play id and the purchase flag are unboxed here. A null
                // arg1 or arg2 therefore throws NullPointerException, which sendDataToModule logs,
                // and changePurchase is not called.
                changePurchase(pCoopKey9, pPlayId7.intValue(), isPurchaseEnable.booleanValue(), pAlbumId1, pTvId3, pEpgType);
                return;

            // Action 10 sends only the coop key and a position.
            case 10:
                String pCoopKey10 = (String) moduleBean.getArg("arg0");
                Integer pPosition = (Integer) moduleBean.getArg("arg1");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey10, ", arg1=", pPosition});
                changePosition(pCoopKey10, pPosition);
                return;

            // Action 11 reads no arguments from the bean.
            case 11:
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction())});
                onSeekFinish();
                return;

            // Action 12 is one of the commands without a coop key, along with 11, 13 and 29; it
            // passes only the device name from arg0.
            case 12:
                String pDeviceName = (String) moduleBean.getArg("arg0");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pDeviceName});
                setDeviceName(pDeviceName);
                return;

            // Action 13 also reads no arguments.
            case 13:
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction())});
                stop();
                return;

            case 29:
                // This case carries no coop key: arg0 to arg2 are the album id, tvId and name.
                String pAlbumId3 = (String) moduleBean.getArg("arg0");
                String pTvId5 = (String) moduleBean.getArg("arg1");
                String pName1 = (String) moduleBean.getArg("arg2");

                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pAlbumId3, ", arg1=", pTvId5, ", arg2=", pName1});
                setMediaTransition(pAlbumId3, pTvId5, pName1);
                return;

            case 28:
                // All four ad values arrive as strings: coop key, slot type, ad id and tunnel data.
                String pCoopKey11 = (String) moduleBean.getArg("arg0");
                String pSlotType = (String) moduleBean.getArg("arg1");
                String pAdId = (String) moduleBean.getArg("arg2");
                String pTunnelData = (String) moduleBean.getArg("arg3");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey11, ", arg1=", pSlotType, ", arg2=", pAdId, ", arg3=", pTunnelData});
                setAd(pCoopKey11, pSlotType, pAdId, pTunnelData);
                return;

            // Action 15 reads the view list and the mv did as strings, and the play id comes last
            // in arg3 rather than in arg1.
            case 15:
                String pCoopKey12 = (String) moduleBean.getArg("arg0");
                String pViewList = (String) moduleBean.getArg("arg1");
                String pMvDid = (String) moduleBean.getArg("arg2");
                Integer pPlayId8 = (Integer) moduleBean.getArg("arg3");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey12, ", arg1=", pViewList, ", arg2=", pMvDid, ", arg3=", pPlayId8});
                changeViewList(pCoopKey12, pViewList, pMvDid, pPlayId8);
                return;

            // Action 17 has the same shape as action 4: coop key, play id and an Integer state.
            case 17:
                String pCoopKey13 = (String) moduleBean.getArg("arg0");
                Integer pPlayId9 = (Integer) moduleBean.getArg("arg1");
                Integer pState1 = (Integer) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey13, ", arg1=", pPlayId9, ", arg2=", pState1});
                changeDanmakuState(pCoopKey13, pPlayId9, pState1);
                return;

            // Same method name as action 9, but this is the seven-argument overload, with the
            // superscript list in arg6.
            case 16:
                String pCoopKey14 = (String) moduleBean.getArg("arg0");
                Integer pPlayId10 = (Integer) moduleBean.getArg("arg1");
                Boolean iPurchasePushEnable = (Boolean) moduleBean.getArg("arg2");
                String pAlbumId2 = (String) moduleBean.getArg("arg3");
                String pTvId4 = (String) moduleBean.getArg("arg4");
                String pEpgType1 = (String) moduleBean.getArg("arg5");
                List pSuperscriptList = (List) moduleBean.getArg("arg6");

                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey14, ", arg1=", pPlayId10, ", arg2=", iPurchasePushEnable, ", arg3=", pAlbumId2, ", arg4=", pTvId4, ", arg5=", pEpgType1, ", arg6=", pSuperscriptList});
                // As in action 9, the play id and the flag are unboxed, so a null in arg1 or arg2
                // stops the call with a logged NullPointerException. arg6 is read as a raw List
                // and passed on without any check on its elements.
                changePurchase(pCoopKey14, pPlayId10.intValue(), iPurchasePushEnable.booleanValue(), pAlbumId2, pTvId4, pEpgType1, pSuperscriptList);
                return;

            // Action 18 takes a single AudioInfo object in arg2.
            case 18:
                String pCoopKey15 = (String) moduleBean.getArg("arg0");
                Integer pPlayId11 = (Integer) moduleBean.getArg("arg1");
                AudioInfo pAudioInfo = (AudioInfo) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey15, ", arg1=", pPlayId11, ", arg2=", pAudioInfo});
                changeAudioTrack(pCoopKey15, pPlayId11, pAudioInfo);
                return;

            // Action 19 expects an AudioInfo array, so a List of AudioInfo in arg2 fails the cast.
            case 19:
                String pCoopKey16 = (String) moduleBean.getArg("arg0");
                Integer pPlayId12 = (Integer) moduleBean.getArg("arg1");
                AudioInfo[] pAudioInfos = (AudioInfo[]) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey16, ", arg1=", pPlayId12, ", arg2=", pAudioInfos});
                changeAudioTracks(pCoopKey16, pPlayId12, pAudioInfos);
                return;

            case 20:
                String pCoopKey17 = (String) moduleBean.getArg("arg0");
                Integer pPlayId13 = (Integer) moduleBean.getArg("arg1");
                Integer pFeature = (Integer) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey17, ", arg1=", pPlayId13, ", arg2=", pFeature});
                // Actions 20 to 25 share one shape: coop key, then play id, and for 20 and 21 a
                // feature as well.
                appendFeatureBitmap(pCoopKey17, pPlayId13, pFeature);
                return;

            // Action 21 takes the same arguments as action 20 and routes them to
            // removeFeatureBitmap.
            case 21:
                String pCoopKey18 = (String) moduleBean.getArg("arg0");
                Integer pPlayId14 = (Integer) moduleBean.getArg("arg1");
                Integer pFeature1 = (Integer) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey18, ", arg1=", pPlayId14, ", arg2=", pFeature1});
                removeFeatureBitmap(pCoopKey18, pPlayId14, pFeature1);
                return;

            // Actions 22 and 23 pick the Dolby feature through the method they call, so no feature
            // value is read from arg2.
            case 22:
                String pCoopKey19 = (String) moduleBean.getArg("arg0");
                Integer pPlayId15 = (Integer) moduleBean.getArg("arg1");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey19, ", arg1=", pPlayId15});
                addDolbyFeatureBitmap(pCoopKey19, pPlayId15);
                return;

            case 23:
                String pCoopKey20 = (String) moduleBean.getArg("arg0");
                Integer pPlayId16 = (Integer) moduleBean.getArg("arg1");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey20, ", arg1=", pPlayId16});
                removeDolbyFeatureBitmap(pCoopKey20, pPlayId16);
                return;

            // Actions 24 and 25 likewise pick the play-rate feature through the method called, and
            // read only the coop key and the play id.
            case 24:
                String pCoopKey21 = (String) moduleBean.getArg("arg0");
                Integer pPlayId17 = (Integer) moduleBean.getArg("arg1");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey21, ", arg1=", pPlayId17});
                addPlayRateFeatureBitmap(pCoopKey21, pPlayId17);
                return;

            case 25:
                String pCoopKey22 = (String) moduleBean.getArg("arg0");
                Integer pPlayId18 = (Integer) moduleBean.getArg("arg1");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey22, ", arg1=", pPlayId18});
                removePlayRateFeatureBitmap(pCoopKey22, pPlayId18);
                return;

            case 26:
                String pCoopKey23 = (String) moduleBean.getArg("arg0");
                Integer pPlayId19 = (Integer) moduleBean.getArg("arg1");
                String pAudioInfoJson = (String) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey23, ", arg1=", pPlayId19, ", arg2=", pAudioInfoJson});
                // Actions 26 and 27 pass the audio track and the track list as JSON strings rather
                // than as AudioInfo objects.
                changeAudioTrackNew(pCoopKey23, pPlayId19, pAudioInfoJson);
                return;

            // Action 27 carries the whole track list as one JSON string in arg2.
            case 27:
                String pCoopKey24 = (String) moduleBean.getArg("arg0");
                Integer pPlayId20 = (Integer) moduleBean.getArg("arg1");
                String pJSON = (String) moduleBean.getArg("arg2");
                LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pCoopKey24, ", arg1=", pPlayId20, ", arg2=", pJSON});
                changeAudioTracksNew(pCoopKey24, pPlayId20, pJSON);
                return;

        }

    }
}
