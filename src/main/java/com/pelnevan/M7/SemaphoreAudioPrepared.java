/*
 * Frees the player's semaphore once preparation is done, waking the thread waiting on it.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

class SemaphoreAudioPrepared implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer mp) {
        ((SemaphorePlayer)mp).sem.release();
    }
}
