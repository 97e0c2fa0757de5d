// Stand-in for the TV host app's multiscreen settings: the process the plug-in works in.
package com.norlelor.video.lib.share.push.multiscreen.api;

public class MSConfig {
    public static String workingProcess;
}
