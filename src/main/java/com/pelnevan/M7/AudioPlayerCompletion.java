/*
 * Frees each MediaPlayer when its playback completes, releasing its native resources.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

class AudioPlayerCompletion implements MediaPlayer.OnCompletionListener {
    public void onCompletion(MediaPlayer mp) {
        mp.release();  
    }     
}
