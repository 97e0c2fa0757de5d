package com.norlelor.video.app.multiscreen.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.norlelor.sysinput.SysInputProxy;

/**
 * Sends a phone's key to the TV: 2 seek back, 3 seek forward, 50 play or pause, 55 volume up,
 * 56 volume down. Through the system input proxy where it is enabled, else the volume keys as one
 * step of the music stream's volume and the others as an Android key, down and up, to the system's
 * media key dispatch.
 */
public class MSKeyUtils {

    public void send(short code) {
        if (SysInputProxy.isEnable()) {
            SysInputProxy.setKeyEvent(code);
            return;
        }
        int keyCode = toKeyCode(code);
        Context context = ContextProfile.get().getContext();
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN || context == null) {
            MSLog.log("MSKeyUtils, key " + code + " not sent", MSLog.LogType.QUICK_MSG);
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return;
        }
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static int toKeyCode(short code) {
        switch (code) {
            case 2:
                return KeyEvent.KEYCODE_MEDIA_REWIND;
            case 3:
                return KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
            case 50:
                return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            case 55:
                return KeyEvent.KEYCODE_VOLUME_UP;
            case 56:
                return KeyEvent.KEYCODE_VOLUME_DOWN;
            default:
                return KeyEvent.KEYCODE_UNKNOWN;
        }
    }
}
