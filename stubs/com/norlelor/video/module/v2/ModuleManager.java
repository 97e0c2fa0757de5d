// Stand-in for the TV host app's module manager. The host puts its modules under a group name
// (putModules); once a group is registered (registerModules), its modules answer getModule by the
// interfaces they implement.
package com.norlelor.video.module.v2;

import com.norlelor.video.module.extend.rx.MmAction;
import com.norlelor.video.module.extend.rx.MmObservable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleManager {
    private static final Map<String, List<Object>> sGroups = new LinkedHashMap<>();
    private static final Set<String> sRegistered = new HashSet<>();

    public static synchronized void putModules(String name, Object... modules) {
        List<Object> group = sGroups.get(name);
        if (group == null) {
            group = new ArrayList<>();
            sGroups.put(name, group);
        }
        for (Object module : modules) {
            group.add(module);
        }
    }

    public static synchronized void registerModules(String name) {
        sRegistered.add(name);
    }

    public static synchronized <T> T getModule(Class<T> api) {
        for (Map.Entry<String, List<Object>> group : sGroups.entrySet()) {
            if (!sRegistered.contains(group.getKey())) {
                continue;
            }
            for (Object module : group.getValue()) {
                if (api.isInstance(module)) {
                    return api.cast(module);
                }
            }
        }
        return null;
    }

    /**
     * Modules here all live in this process, so the local module is the module.
     */
    public static <T> T getLocalModule(Class<T> api) {
        return getModule(api);
    }

    public static <V, T> MmObservable<V> withModule(Class<T> api, MmAction<V, T> action) {
        return new MmObservable<>(getModule(api), action);
    }
}
