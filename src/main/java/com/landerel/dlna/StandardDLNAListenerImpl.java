package com.landerel.dlna;

import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;

/**
 * The AV transport callback QimoHelper hands to the renderer.
 */
public class StandardDLNAListenerImpl implements MediaRenderer.AVTransportListener {
}
