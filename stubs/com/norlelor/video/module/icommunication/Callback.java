// Stand-in for the TV host app's module answer callback; the plug-in's modules answer none.
package com.norlelor.video.module.icommunication;

public interface Callback<V> {
}
