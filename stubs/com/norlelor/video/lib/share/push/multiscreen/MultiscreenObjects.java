// Stand-in for the TV host app's multiscreen JSON objects.
package com.norlelor.video.lib.share.push.multiscreen;

import java.util.List;

public class MultiscreenObjects {

    public static class AudioInfo extends com.norlelor.video.lib.share.push.multiscreen.api.AudioInfo {
        private static final long serialVersionUID = 1L;

        public AudioInfo() {
        }

        public AudioInfo(int languageId, int codeType, int channelType, String description) {
            super(languageId, codeType, channelType, description);
        }
    }

    public static class AudioInfoListPack {
        public List<AudioInfo> audioInfoList;
    }
}
