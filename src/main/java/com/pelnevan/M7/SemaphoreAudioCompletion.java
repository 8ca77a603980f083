/*
 * Releases the finished player, then frees its semaphore so a waiting thread continues.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

class SemaphoreAudioCompletion implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        ((SemaphorePlayer)mp).sem.release();
    }
}
