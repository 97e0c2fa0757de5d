// Stand-in for the TV host app's interface registry: its account manager (sign-in is not rebuilt
// here: no user is signed in) and its log recorder (errors go to android.util.Log).
package com.norlelor.video.lib.share.ifmanager;

import android.util.Log;

import com.norlelor.report.sdk.core.error.ErrorType;

public class GetInterfaceTools {
    private static final IGalaAccountManager sAccountManager = new IGalaAccountManager();
    private static final ILogRecordProvider sLogRecordProvider = new ILogRecordProvider();

    public static IGalaAccountManager getIGalaAccountManager() {
        return sAccountManager;
    }

    public static ILogRecordProvider getILogRecordProvider() {
        return sLogRecordProvider;
    }

    public static class IGalaAccountManager {
        public String getUID() {
            return "";
        }
    }

    public static class ILogRecordProvider {
        public void snapError(ErrorType type) {
            Log.w("LogRecord", "snapError " + type);
        }
    }
}
