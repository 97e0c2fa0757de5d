// Stand-in for the TV host app's description of one audio track of the player.
package com.norlelor.video.lib.share.push.multiscreen.api;

import java.io.Serializable;

public class AudioInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int languageId;
    public int codeType;
    public int channelType;
    public String description;

    public AudioInfo() {
    }

    public AudioInfo(int languageId, int codeType, int channelType, String description) {
        this.languageId = languageId;
        this.codeType = codeType;
        this.channelType = channelType;
        this.description = description;
    }

    @Override
    public String toString() {
        return "AudioInfo{" + languageId + "_" + codeType + "_" + channelType + "_" + description + "}";
    }
}
