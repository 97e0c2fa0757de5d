// Stand-in for the TV host app's multiscreen message kinds.
package com.norlelor.video.lib.share.push.multiscreen.api;

public class MSMessage {
    public enum RequestKind {
        ONLINE, OFFLINE
    }
}
