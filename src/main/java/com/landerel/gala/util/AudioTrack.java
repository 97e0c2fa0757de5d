package com.landerel.gala.util;

/**
 * An audio track as phones name it: language, codec type, channel type and description.
 */
public class AudioTrack {
    public int lang;
    public int type;
    public int channel_type;
    public String description;

    public AudioTrack(int lang, int type, int channel_type, String description) {
        this.lang = lang;
        this.type = type;
        this.channel_type = channel_type;
        this.description = description;
    }

    public String getTrackIdWithDescription() {
        return lang + "_" + type + "_" + channel_type + "_" + description;
    }

    @Override
    public String toString() {
        return "AudioTrack{" + getTrackIdWithDescription() + "}";
    }
}
