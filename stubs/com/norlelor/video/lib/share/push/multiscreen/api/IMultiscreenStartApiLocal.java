// Stand-in for the TV host app's API of the multiscreen start module of its main process.
package com.norlelor.video.lib.share.push.multiscreen.api;

import android.content.Context;

public interface IMultiscreenStartApiLocal {
    void startMultiscreen(Context context);

    int getPid();
}
