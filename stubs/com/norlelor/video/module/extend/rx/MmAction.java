// Stand-in for the TV host app's module action: work done on a module.
package com.norlelor.video.module.extend.rx;

public interface MmAction<V, T> {
    V execute(T module);
}
