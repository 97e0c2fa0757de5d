/*
 * Receives ModuleBean messages addressed to the main-process multiscreen start module and turns
 * them into calls on IMultiscreenStartApiLocal. Reads go through getDataFromModule, which maps
 * action 1 to getPid. Writes go through sendDataToModule, which maps action 0 to startMultiscreen
 * with a Context from arg0. Both entry points first check the bean's module id, log any exception
 * instead of rethrowing it, and release the bean in a finally block.
 */
package com.norlelor.video.app.multiscreen;

import android.content.Context;

import com.norlelor.video.lib.share.push.multiscreen.api.IMultiscreenStartApiLocal;
import com.norlelor.video.module.icommunication.BaseCommunication;
import com.norlelor.video.module.icommunication.Callback;
import com.norlelor.video.module.icommunication.ModuleBean;
import com.norlelor.video.lib.framework.core.utils.LogUtils;

public abstract class BaseMultiscreenStartApiMainProcessModule extends BaseCommunication<ModuleBean> implements IMultiscreenStartApiLocal {
    protected static final String TAG = "MultiscreenStartApiMainProcessModule";
    protected Context mContext;

    public String getModuleName() {
        return "MultiscreenStartApiMainProcess";
    }

    protected boolean checkActionModule(ModuleBean module) {
        // A null bean, or one carrying any other module id, is rejected, so both entry points skip
        // dispatch and only release it.
        return module != null && module.getModule() == 1015021568;
    }

    /**
     * Returns null when the module check fails, when the action is not 1, or when getData throws;
     * the exception is logged instead of propagating.
     */
    public <V> V getDataFromModule(ModuleBean arg) {
        V v = null;
        try {
            if (checkActionModule(arg)) {
                // The cast to V is unchecked, so if the caller expects a type other than what
                // getPid returns, the ClassCastException appears at the caller's assignment,
                // outside this try block.
                v = (V) getData(arg);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, new Object[]{"getDataFromModule# error=", e});
            LogUtils.isDebug();
        } finally {
            // In finally, so the bean is released on every path, including a rejected module id or
            // a thrown exception.
            ModuleBean.release(arg);
        }
        return v;
    }

    private Object getData(ModuleBean moduleBean) {
        Object result = null;
        // Action 1 is the only case; any other action leaves result as null.
        switch (moduleBean.getAction()) {
            case 1:
                LogUtils.d(TAG, new Object[]{"getData# action=", Integer.valueOf(moduleBean.getAction())});
                result = getPid();
        }
        return result;
    }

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
     * Only action 0 is handled and other actions return without effect; a non-Context arg0 throws
     * ClassCastException, which sendDataToModule catches and logs.
     */
    private <V> void doAction(ModuleBean moduleBean, Callback<V> callback) {
        if (moduleBean.getAction() == 0) {
            Context pContext = (Context) moduleBean.getArg("arg0");
            LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pContext});
            startMultiscreen(pContext);
            return;
        }
    }
}
