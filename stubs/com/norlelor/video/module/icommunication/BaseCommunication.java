// Stand-in for the TV host app's module base: the host queries a module and sends it commands.
package com.norlelor.video.module.icommunication;

public abstract class BaseCommunication<T> {
    public abstract String getModuleName();

    public abstract <V> V getDataFromModule(T arg);

    public abstract <V> void sendDataToModule(T arg, Callback<V> callback);
}
