/*
 * Discards every String taken from the shared queue, so producers putting into it are not held up.
 */
package com.pelnevan.M7;

import java.util.concurrent.BlockingQueue;

// Drains the queue until the thread is interrupted
class PCMDummy implements Runnable {

    private final BlockingQueue<String> queue;
    PCMDummy(BlockingQueue<String> q) {
        queue = q;
    }

    public void run() {
        try {            
            while (true) {                
                // take blocks while the queue is empty, and an interrupt ends run quietly.
                queue.take();
            }  
        }   
        catch(InterruptedException e) {}
    }
}
