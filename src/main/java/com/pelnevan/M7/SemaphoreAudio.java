package com.pelnevan.M7;

import java.util.concurrent.BlockingQueue;

// Plays the queued players one after another until the thread is interrupted
class SemaphoreAudio implements Runnable {

    private final BlockingQueue<SemaphorePlayer> queue;
    SemaphoreAudio(BlockingQueue<SemaphorePlayer> q) {
        queue = q;
    }

    /**
     * Waits until each player is prepared, then starts it and waits until it completes before
     * taking the next. A player prepared while stopping is released instead.
     */
    public void run() {
        try {
            while (true) {
                SemaphorePlayer sp = queue.take();
                // The first acquire waits for the player to report it is prepared.
                sp.sem.acquire();

                if (PapagoJNI.b_is_stopping) {
                    sp.release();
                } else {
                    sp.start();
                    // The second acquire waits for completion, so two players never sound at once.
                    sp.sem.acquire();
                }
            }
        }
        catch(InterruptedException e) {}
    }
}
