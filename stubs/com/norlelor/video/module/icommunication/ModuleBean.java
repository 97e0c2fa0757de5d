// Stand-in for the TV host app's module call: a module id, an action and positional arguments
// ("arg0", "arg1", ...). The module that takes one releases it.
package com.norlelor.video.module.icommunication;

import java.util.HashMap;
import java.util.Map;

public class ModuleBean {
    private int mModule;
    private int mAction;
    private final Map<String, Object> mArgs = new HashMap<>();

    public static ModuleBean obtain(int module, int action, Object... args) {
        ModuleBean bean = new ModuleBean();
        bean.mModule = module;
        bean.mAction = action;
        for (int i = 0; i < args.length; i++) {
            bean.mArgs.put("arg" + i, args[i]);
        }
        return bean;
    }

    public static void release(ModuleBean bean) {
        if (bean != null) {
            bean.mModule = 0;
            bean.mAction = 0;
            bean.mArgs.clear();
        }
    }

    public int getModule() {
        return mModule;
    }

    public int getAction() {
        return mAction;
    }

    public Object getArg(String key) {
        return mArgs.get(key);
    }
}
