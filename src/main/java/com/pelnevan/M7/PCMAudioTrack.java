/*
 * Plays PCM files whose paths arrive on a shared queue, one at a time on the thread that runs it:
 * run blocks on take, drops a file while the app is stopping, and play streams it through a new
 * AudioTrack that is released when the file ends. Interrupting the thread ends the loop.
 */
package com.pelnevan.M7;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

// Writes each queued PCM file to an AudioTrack until the thread is interrupted
class PCMAudioTrack implements Runnable {

    private final BlockingQueue<String> queue;
    PCMAudioTrack(BlockingQueue<String> q) {
        queue = q;
    }

    public void run() {
        try {
            while (true) {
                String sFile = queue.take();

                // A path taken while stopping is discarded, not kept for after the stop.
                if (!PapagoJNI.b_is_stopping) {
                    play(sFile);
                }
            }
        }
        catch(InterruptedException e) {}
    }

    /**
     * The file holds 16 kHz mono 16-bit samples, the format PlayStreamAudio plays.
     */
    private void play(String sFile) {
        int nMinSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, nMinSize, AudioTrack.MODE_STREAM);
        track.play();
        try {
            FileInputStream in = new FileInputStream(sFile);
            // Chunks match the minimum buffer size the track was built with.
            byte[] buffer = new byte[nMinSize];
            int len;
            while ((len = in.read(buffer)) > 0) {
                track.write(buffer, 0, len);
            }
            in.close();
        }
        catch(IOException e) {}
        // Reached after a read failure too, as the IOException is swallowed above.
        track.stop();
        track.release();
    }
}
