package com.landerel.qplay;

/**
 * A track of a QPlay play list.
 */
public class QPlayTrack {
}
