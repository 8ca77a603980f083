/*
 * Starts a prepared MediaPlayer, or releases it instead when the shared PapagoJNI stopping flag is
 * set.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

class AudioPlayerPrepared implements MediaPlayer.OnPreparedListener {
    public void onPrepared(MediaPlayer mp) {
        if (PapagoJNI.b_is_stopping)
            mp.release();  
        else
            mp.start();
        } 	
}
