// Stand-in for the TV host app's module manager start-up. The stand-in module manager needs no
// start-up, so its options are taken and left.
package com.norlelor.video.module.v2;

import android.app.Application;

public class MMInitializer {

    public void init() {
    }

    public static class Builder {
        public Builder context(Application context) {
            return this;
        }

        public Builder processName(String processName) {
            return this;
        }

        public Builder enableEventMetro(boolean enable) {
            return this;
        }

        public Builder enableCable(boolean enable) {
            return this;
        }

        public Builder isDebug(boolean debug) {
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            return this;
        }

        public Builder setRegisterAsync(boolean async) {
            return this;
        }

        public Builder setRegisterRemote(boolean remote) {
            return this;
        }

        public MMInitializer build() {
            return new MMInitializer();
        }
    }
}
