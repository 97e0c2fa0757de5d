/*
 * Receives ModuleBean messages addressed to the multiscreen start module and forwards them to
 * IMultiscreenStartApi. Only sendDataToModule does work: action 0 calls startMultiscreen with the
 * Context in arg0. getDataFromModule has no actions to serve, so it returns null for every bean.
 * Both entry points check the module id first, log rather than rethrow exceptions, and release the
 * bean in a finally block.
 */
package com.norlelor.video.app.multiscreen;

import android.content.Context;

import com.norlelor.video.IMultiscreenStartApi;
import com.norlelor.video.module.icommunication.BaseCommunication;
import com.norlelor.video.module.icommunication.Callback;
import com.norlelor.video.module.icommunication.ModuleBean;
import com.norlelor.video.lib.framework.core.utils.LogUtils;

public abstract class BaseMultiscreenStartApiModule extends BaseCommunication<ModuleBean> implements IMultiscreenStartApi {
    protected static final String TAG = "MultiscreenStartApiModule";
    protected Context mContext;

    public String getModuleName() {
        return "MultiscreenStartApi";
    }

    protected boolean checkActionModule(ModuleBean module) {
        // Accepts only a non-null bean whose module id equals this module's fixed constant, which
        // differs from the constant the main-process module checks.
        return module != null && module.getModule() == 423624704;
    }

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
        Object result = null;
        // The switch has no cases, so result stays null whatever the action.
        switch (moduleBean.getAction()) {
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
            // Runs on every path, so a rejected or failing bean is still released.
            ModuleBean.release(arg);
        }
    }

    private <V> void doAction(ModuleBean moduleBean, Callback<V> callback) {
        // Any action other than 0 does nothing; an arg0 of the wrong type throws
        // ClassCastException, which sendDataToModule catches and logs.
        if (moduleBean.getAction() == 0) {
            Context pContext = (Context) moduleBean.getArg("arg0");
            LogUtils.d(TAG, new Object[]{"doAction# action=", Integer.valueOf(moduleBean.getAction()), ", arg0=", pContext});
            startMultiscreen(pContext);
            return;
        }
    }
}
