// Stand-in for the TV host app's observer of a module action; onError gets what the action threw.
package com.norlelor.video.module.extend.rx;

public class SimpleObserver {
    public void onError(Throwable e) {
    }
}
