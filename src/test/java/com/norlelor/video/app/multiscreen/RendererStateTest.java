/*
 * Checks that the DLNA renderer's transport state follows the play, pause and stop callbacks for a
 * media registered through a transition.
 */
package com.norlelor.video.app.multiscreen;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.ConnectivityManager;

import com.landerel.gala.PSCallbackInfoManager;
import com.landerel.gala.util.MediaInfo;
import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RendererStateTest {

    @Test
    public void theRendererFollowsTheStateOfADlnaMedia() throws Exception {
        RecordingPlayer player = new RecordingPlayer();
        Application app = TvApp.start(player, ConnectivityManager.TYPE_ETHERNET);
        MultiscreenStartApi.getInstance().startMultiscreen(app);
        MediaRenderer renderer = TvApp.assertPublished(player);
        MediaInfo media = new MediaInfo();
        media.session = "dlna_1";
        media.mediaType = 1;
        media.videoInfo = new MediaInfo.VideoInfo();
        // The transition registers "dlna_1" first, so the play, pause and stop calls below find a
        // media for that session.
        PSCallbackInfoManager.getInstance().setMediaTransition(media);

        // Play maps to PLAYING, pause to PAUSED_PLAYBACK and stop to STOPPED.
        TVCallback.getInstance().setMediaPlay("dlna_1", 0, "a", "t", "n");
        assertEquals("PLAYING", renderer.getTransportState());
        TVCallback.getInstance().setMediaPause("dlna_1", 5);
        assertEquals("PAUSED_PLAYBACK", renderer.getTransportState());
        TVCallback.getInstance().setMediaStop("dlna_1", "t");
        assertEquals("STOPPED", renderer.getTransportState());
    }
}
