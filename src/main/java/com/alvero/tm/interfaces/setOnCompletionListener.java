/*
 * Callback that receives a MediaPlayer, shaped like MediaPlayer's own completion listener.
 */
package com.alvero.tm.interfaces;

import android.media.MediaPlayer;

public interface setOnCompletionListener {
    void onCompletion(MediaPlayer mp);
}
