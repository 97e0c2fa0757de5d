/*
 * Gives access to modules from ModuleManager and starts the module framework on demand. Each
 * accessor first checks two things: whether a running process is named after the app's package,
 * and whether initMM has completed. If either check fails, it initializes with the Context held by
 * ContextProfile. With ensureInit false, getModule and getLocalModule instead return a proxy whose
 * methods yield zero, false or null. initMM acts only on an Application context and runs at most
 * once per process, guarded by hasInit.
 */
package com.norlelor.video.app.multiscreen.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.norlelor.video.lib.framework.core.utils.ProcessHelper;
import com.norlelor.video.lib.framework.core.privacy.PrivacyTVApi;
import com.norlelor.video.lib.framework.core.utils.ListUtils;
import com.norlelor.video.module.extend.rx.MmAction;
import com.norlelor.video.module.extend.rx.MmObservable;
import com.norlelor.video.module.v2.MMInitializer;
import com.norlelor.video.module.v2.ModuleManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class MMHelper {

    private static final String TAG = "MMHelper";

    /**
     * Set only at the end of initMM, after both module groups are registered, and kept for the
     * life of the process.
     */
    private static boolean hasInit = false;

    public static <T> T getModule(boolean ensureInit, Class<T> s){
        // A false isAppLive forces this branch even after a successful init. With ensureInit true,
        // initMM then returns at its hasInit check and the call still reaches ModuleManager. With
        // ensureInit false, a placeholder is returned instead.
        if(!isAppLive() || !hasInit){
            if(!ensureInit){
                return MMHelper.getInstance(s);
            }
            // If ContextProfile holds no context or a non-Application one, initMM does nothing and
            // the call still goes to ModuleManager.
            MMHelper.initMM(ContextProfile.get().getContext());
        }
        return ModuleManager.getModule(s);
    }

    public static <T> T getLocalModule(boolean ensureInit, Class<T> s){
        if(!isAppLive() || !hasInit){
            if(!ensureInit){
                return MMHelper.getInstance(s);
            }
            MMHelper.initMM(ContextProfile.get().getContext());
        }
        return ModuleManager.getLocalModule(s);
    }

    /**
     * Unlike the getters, this always attempts initialization when the checks fail and has no
     * placeholder fallback.
     */
    public static <V,T> MmObservable<V> withModule(Class<T> s, MmAction<V, T> mmAction){
        if(!isAppLive() || !hasInit)
            MMHelper.initMM(ContextProfile.get().getContext());
        return ModuleManager.withModule(s, mmAction);
    }

    // Placeholder module whose methods only return default values
    private static <T> T getInstance(Class<T> s){
        // The proxy implements only s. Every call on it, including Object methods such as
        // toString, is answered by checkReturn.
        return (T)Proxy.newProxyInstance(s.getClassLoader(), new Class[]{s}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                return checkReturn(method);
            }
        });
    }

    /**
     * Gives primitive return types their zero value, because a proxy returning null for a
     * primitive throws NullPointerException. Boxed types, String, other references and void all
     * get null.
     */
    private static Object checkReturn(Method method){
        if (method.getReturnType() == byte.class) {
            return (byte) 0;
        } else if (method.getReturnType() == char.class) {
            return (char) 0;
        } else if (method.getReturnType() == short.class) {
            return (short) 0;
        } else if (method.getReturnType() == int.class) {
            return 0;
        } else if (method.getReturnType() == boolean.class) {
            return false;
        } else if (method.getReturnType() == long.class) {
            return 0L;
        } else if (method.getReturnType() == float.class) {
            return 0f;
        } else if (method.getReturnType() == double.class) {
            return 0d;
        }else {
            return null;
        }
    }


    /**
     * Returns true only when some running process's name equals the package name exactly. Any
     * exception, such as from a null context or a null process name, yields false.
     */
    private static boolean isAppLive(){
        Context context = ContextProfile.get().getContext();
        try {
            List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = PrivacyTVApi.Companion.getInstance().getRunningAppProcesses();
            if(!ListUtils.isEmpty(appProcessInfoList)){
                for(ActivityManager.RunningAppProcessInfo processInfo:appProcessInfoList){
                    if(processInfo.processName.equals(context.getPackageName())){
                        return true;
                    }
                }
            }
        }catch (Exception ex){
        }
        return false;
    }
    
    /**
     * Non-Application contexts are ignored without any signal, so callers cannot tell whether
     * initialization happened.
     */
    public static void initMM(Context context){
        if(!(context instanceof Application)){
            return;
        }
        if (hasInit) {
            return;
        }
        Application application = (Application) context;
        String packageName=context.getPackageName();
        String appName = ProcessHelper.getCurrentProcessName(context);
        // Debug mode is passed as true on every call.
        boolean isDebug = true;
        // The main process is the one named exactly after the package; other processes register
        // modules asynchronously and remotely.
        boolean isMainProcess = TextUtils.equals(appName, packageName);
        new MMInitializer.Builder()
                .context(application)
                .processName(appName)
                .enableEventMetro(false)
                .enableCable(false)
                .isDebug(isDebug)
                .setKeepAlive(false)
                .setRegisterAsync(!isMainProcess)
                .setRegisterRemote(!isMainProcess)
                .build().init();
        // hasInit flips only after init and both registrations return, so if any of them throws, a
        // later call tries again.
        ModuleManager.registerModules("plugincenter");
        ModuleManager.registerModules("PhoneAction");
        hasInit = true;
    }
}
