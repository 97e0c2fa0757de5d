/*
 * Turns the player's stop, pause, play and continue callbacks into UPnP AV transport state strings
 * and writes them to whichever renderer QimoHelper holds at that moment. The controller and
 * listener setters just keep the objects that are joined here, and the state methods never read
 * them.
 */
package com.landerel.dlna;

import com.landerel.gala.qimo.impl.QPlayController;
import com.landerel.gala.qimo.impl.StandardDLNAController;
import com.landerel.qimo.QimoHelper;
import com.landerel.qplay.QPlayListenerImpl;
import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;

/**
 * Joins the DLNA and QPlay controllers and listeners, and reports the player's state to the
 * renderer as its AV transport state.
 */
public class DLNAListenerHandler {
    /**
     * Created eagerly, so getInstance never returns null and every caller shares one set of stored
     * controllers and listeners.
     */
    private static final DLNAListenerHandler sInstance = new DLNAListenerHandler();

    private StandardDLNAController mDLNAController;
    private QPlayController mQPlayController;
    private StandardDLNAListenerImpl mStandardDLNAListener;
    private QPlayListenerImpl mQPlayDLNAListener;

    public static DLNAListenerHandler getInstance() {
        return sInstance;
    }

    public void setDLNAController(StandardDLNAController controller) {
        mDLNAController = controller;
    }

    public void setQPlayController(QPlayController controller) {
        mQPlayController = controller;
    }

    public void setStandardDLNAListener(StandardDLNAListenerImpl listener) {
        mStandardDLNAListener = listener;
    }

    public void setQPlayDLNAListener(QPlayListenerImpl listener) {
        mQPlayDLNAListener = listener;
    }

    /**
     * The three stop callbacks all write STOPPED, and onPlaying and onContinued both write
     * PLAYING, so the renderer cannot tell a fresh start from a resume.
     */
    public void onStopDLNA() {
        setTransportState("STOPPED");
    }

    public void onStoped() {
        setTransportState("STOPPED");
    }

    public void onPaused() {
        setTransportState("PAUSED_PLAYBACK");
    }

    public void onPlaying() {
        setTransportState("PLAYING");
    }

    public void onContinued() {
        setTransportState("PLAYING");
    }

    public void onStopQplay() {
        setTransportState("STOPPED");
    }

    /**
     * The renderer is looked up again on each call. Before QimoHelper publishes one, or after it
     * is cleared, the state is dropped, not queued.
     */
    private void setTransportState(String state) {
        MediaRenderer renderer = QimoHelper.getInstance().getMediaRenderer();
        if (renderer != null) {
            renderer.setTransportState(state);
        }
    }
}
