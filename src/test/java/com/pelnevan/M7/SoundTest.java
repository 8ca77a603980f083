/*
 * Tests the app's sound paths: single sound files, queued sound files, raw PCM files, and the
 * speech stream of spoken text, wave files, sample buffers and silence. Each test starts the app
 * alone, with earlier audio threads interrupted. It records every MediaPlayer the app creates, in
 * order, and every byte written to an AudioTrack. The test then waits until those records show the
 * expected playback.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.pelnevan.M7.General.Papago;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundTest extends PapagoRun {
    /**
     * Media players in the order the app creates them, so state(0) is the first sound played since
     * the test began.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Every byte the app writes to any AudioTrack, in order; audio threads write it, so reads and
     * writes lock on it.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();

    /** Earlier starts in this JVM left audio workers on the same queues: end them, as their process's end would. */
    @Before
    public void startAlone() {
        // Matches a thread by any frame in its stack, so a worker blocked deep inside a wait in
        // either class is still found and interrupted.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            for (StackTraceElement frame : thread.getStackTrace())
                if (frame.getClassName().equals(SemaphoreAudio.class.getName()) || frame.getClassName().equals(PCMAudioTrack.class.getName()))
                    thread.interrupt();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        // The listeners are set before start() so that no player or track write made while
        // starting goes unrecorded.
        start();
    }

    private int playedSize() {
        synchronized (played) {
            return played.size();
        }
    }

    /** A sound file that the media player knows as one second long. */
    private String file(String name, byte[] content) throws Exception {
        String path = write(name, content);
        // MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay, so idling the
        // main looper for one second plays a file to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(1000, 0));
        return path;
    }

    private State state(int player) {
        return shadowOf(players.get(player)).getState();
    }

    @Test
    public void playSoundPlaysAFile() throws Exception {
        PapagoJNI.PlaySound(file("a.wav", new byte[8]));
        runMainTasks(10);
        assertEquals(State.STARTED, state(0));
    }

    @Test
    public void playSoundBlockPlaysQueuedFilesOneAfterAnother() throws Exception {
        PapagoJNI.PlaySoundBlock(file("a.wav", new byte[8]));
        PapagoJNI.PlaySoundBlock(file("b.wav", new byte[8]));
        // Both files are queued before the main looper runs, so the test sees the order they play
        // in and not only that each plays.
        mapView().Stop();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> state(0) == State.STARTED);
        shadowOf(Looper.getMainLooper()).idle();
        // While the first file plays, the second is only prepared, not yet started.
        assertEquals(State.PREPARED, state(1));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> state(1) == State.STARTED);
        // The first player reaches END when its second is over, and only then does the second
        // start.
        assertEquals(State.END, state(0));
    }

    @Test
    public void playPcmBlockWritesTheFileToAnAudioTrack() throws Exception {
        byte[] pcm = new byte[6400];
        // Byte i holds i mod 256, so a lost, doubled or reordered chunk makes the final array
        // comparison fail.
        for (int i = 0; i < pcm.length; i++)
            pcm[i] = (byte) i;
        PapagoJNI.PlayPCMBlock(file("a.pcm", pcm));
        waitFor(() -> playedSize() == pcm.length);
        assertArrayEquals(pcm, played.toByteArray());
    }

    @Test
    public void nothingPlaysWhileStopping() throws Exception {
        controller.pause();
        String sound = file("a.wav", new byte[8]);
        PapagoJNI.PlaySound(sound);
        PapagoJNI.PlaySoundBlock(sound);
        PapagoJNI.PlayPCMBlock(sound);
        // Any playback would start on other threads, so the test waits 200 ms before checking that
        // no player was made and no byte was written.
        Thread.sleep(200);
        assertTrue(players.isEmpty());
        assertEquals(0, playedSize());
    }

    @Test
    public void speechAndSoundItemsAreSynthesizedAndPlayedUntilStopped() throws Exception {
        PapagoJNI.playPrilarenTTS("hello");
        // Each character of text gives 100 ms of 16 kHz 16-bit tone, 3200 bytes, sent as one
        // chunk; "hello" gives five chunks, 16000 bytes.
        waitFor(() -> playedSize() == 5 * 3200);

        ByteBuffer wave = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        // The header is 12 bytes, then a 16-byte "fmt " chunk left zero, so the "data" chunk
        // starts at 12 + 8 + 16 = 36 and holds the two samples 7 and 8.
        wave.put("RIFF".getBytes()).putInt(40).put("WAVEfmt ".getBytes()).putInt(16).position(36);
        wave.put("data".getBytes()).putInt(4).putShort((short) 7).putShort((short) 8);
        Papago.mPlayStream.addWaveFileAudioItem(file("a.wav", wave.array()));
        // The first sample, 9, is a rate flag and is dropped, so only 5 and 6 are played.
        Papago.mPlayStream.addWaveBufferAudioItem(new short[] {9, 5, 6}, true);
        Papago.mPlayStream.addSilenceAudioItem(1);
        // The wave file gives 4 bytes and the buffer gives 4 bytes; 1 ms of silence is 16 samples,
        // 32 bytes.
        waitFor(() -> playedSize() == 16000 + 4 + 4 + 32);
        byte[] tail = new byte[40];
        // The last 40 bytes are 7, 8, 5, 6 as little-endian shorts, followed by 32 zero bytes of
        // silence.
        ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 7).putShort((short) 8).putShort((short) 5).putShort((short) 6);
        byte[] all = played.toByteArray();
        assertArrayEquals(tail, Arrays.copyOfRange(all, 16000, all.length));

        Papago.mPlayStream.stop();
        // A session that gives no sound at all stops too.
        Papago.mPlayStream.addSilenceAudioItem(0);
        Papago.mPlayStream.play();
        Papago.mPlayStream.stop();
        Papago.mPlayStream.addSilenceAudioItem(100);
        Thread.sleep(300);
        // 100 ms of silence would be 3200 more bytes; none may reach the track once the stream is
        // stopped.
        assertEquals(16040, playedSize());
    }
}
