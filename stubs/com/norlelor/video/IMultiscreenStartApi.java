// Stand-in for the TV host app's API of the multiscreen start module.
package com.norlelor.video;

import android.content.Context;

public interface IMultiscreenStartApi {
    void startMultiscreen(Context context);
}
