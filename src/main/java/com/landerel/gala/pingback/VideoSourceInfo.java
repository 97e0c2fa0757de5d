package com.landerel.gala.pingback;

/**
 * One entry of the video source list: "|"-separated keywords of a URL and the source's name.
 */
public class VideoSourceInfo {
    public String keywords;
    public String enName;

    @Override
    public String toString() {
        return enName + "=" + keywords;
    }
}
