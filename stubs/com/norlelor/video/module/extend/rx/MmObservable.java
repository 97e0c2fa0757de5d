// Stand-in for the TV host app's module observable: subscribe runs the action on the module later,
// on the main thread, and hands onError what it throws.
package com.norlelor.video.module.extend.rx;

import android.os.Handler;
import android.os.Looper;

public class MmObservable<V> {
    private final Object mModule;
    private final MmAction<V, Object> mAction;

    @SuppressWarnings("unchecked")
    public <T> MmObservable(T module, MmAction<V, T> action) {
        mModule = module;
        mAction = (MmAction<V, Object>) action;
    }

    public void subscribe(final SimpleObserver observer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mModule == null) {
                        throw new IllegalStateException("module not registered");
                    }
                    mAction.execute(mModule);
                } catch (Throwable e) {
                    observer.onError(e);
                }
            }
        });
    }
}
