// Stand-in for the TV host app's module observable: subscribe runs the action on the module.
package com.norlelor.video.module.extend.rx;

public class MmObservable<V> {
    private final Object mModule;
    private final MmAction<V, Object> mAction;

    @SuppressWarnings("unchecked")
    public <T> MmObservable(T module, MmAction<V, T> action) {
        mModule = module;
        mAction = (MmAction<V, Object>) action;
    }

    public void subscribe(SimpleObserver observer) {
        try {
            if (mModule == null) {
                throw new IllegalStateException("module not registered");
            }
            mAction.execute(mModule);
        } catch (Throwable e) {
            observer.onError(e);
        }
    }
}
