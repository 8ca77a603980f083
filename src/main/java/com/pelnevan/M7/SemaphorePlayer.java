/*
 * MediaPlayer that carries a semaphore, released by the completion and prepared listeners.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

import java.util.concurrent.Semaphore;

class SemaphorePlayer extends MediaPlayer {
    public Semaphore sem;
}
