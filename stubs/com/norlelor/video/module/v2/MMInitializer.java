// Stand-in for the TV host app's module manager start-up: it keeps the options it is built with.
package com.norlelor.video.module.v2;

import android.app.Application;

public class MMInitializer {
    private final Builder mBuilder;
    private static boolean sInitialized;

    private MMInitializer(Builder builder) {
        mBuilder = builder;
    }

    public void init() {
        sInitialized = mBuilder.mContext != null;
    }

    public static class Builder {
        private Application mContext;
        private String mProcessName;
        private boolean mEventMetro;
        private boolean mCable;
        private boolean mDebug;
        private boolean mKeepAlive;
        private boolean mRegisterAsync;
        private boolean mRegisterRemote;

        public Builder context(Application context) {
            mContext = context;
            return this;
        }

        public Builder processName(String processName) {
            mProcessName = processName;
            return this;
        }

        public Builder enableEventMetro(boolean enable) {
            mEventMetro = enable;
            return this;
        }

        public Builder enableCable(boolean enable) {
            mCable = enable;
            return this;
        }

        public Builder isDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            mKeepAlive = keepAlive;
            return this;
        }

        public Builder setRegisterAsync(boolean async) {
            mRegisterAsync = async;
            return this;
        }

        public Builder setRegisterRemote(boolean remote) {
            mRegisterRemote = remote;
            return this;
        }

        public MMInitializer build() {
            return new MMInitializer(this);
        }
    }
}
