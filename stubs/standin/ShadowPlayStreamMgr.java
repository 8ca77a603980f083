// Stand-in for the native speech engine (libTTSUtil) behind PlayStreamMgr: turns each item into
// 16 kHz 16-bit mono PCM and hands it to the PlayStreamMgr's callback, 100 ms at a time.
package standin;

import com.prilaren.engine.PlayStreamMgr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(PlayStreamMgr.class)
public class ShadowPlayStreamMgr {
    private static final int RATE = 16000;
    private static final int CHUNK = RATE / 10 * 2;
    /** How long the tone for one character of text lasts. */
    private static final int MS_PER_CHAR = 100;

    @RealObject private PlayStreamMgr realMgr;
    private volatile boolean stopped;
    private volatile boolean processing;

    @Implementation
    protected boolean init(String szConfig, String szResPath) {
        return true;
    }

    @Implementation
    protected void release() {
        stop();
    }

    @Implementation
    protected void stop() {
        stopped = true;
    }

    @Implementation
    protected boolean isProcessing() {
        return processing;
    }

    /** The item is {int[]{type}, data}, as PlayStreamAudio.addAudioItem builds it. */
    @Implementation
    protected boolean process(Object[] item) {
        int type = ((int[]) item[0])[0];
        byte[] pcm;
        try {
            pcm = toPcm(type, item[1]);
        } catch (IOException e) {
            return false;
        }
        if (pcm == null)
            return false;

        stopped = false;
        processing = true;
        for (int off = 0; off < pcm.length && !stopped; off += CHUNK) {
            byte[] chunk = new byte[Math.min(CHUNK, pcm.length - off)];
            System.arraycopy(pcm, off, chunk, 0, chunk.length);
            ReflectionHelpers.callInstanceMethod(realMgr, "runCallbackMethod",
                    ClassParameter.from(int.class, type),
                    ClassParameter.from(byte[].class, chunk),
                    ClassParameter.from(int.class, chunk.length));
        }
        processing = false;
        return true;
    }

    private static byte[] toPcm(int type, Object data) throws IOException {
        switch (type) {
            case PlayStreamMgr.STREAM_AUDIO_TYPE_TTS:
                // The first two characters code the language and the kind of text.
                return tone(Math.max(0, ((String) data).length() - 2) * MS_PER_CHAR);
            case PlayStreamMgr.STREAM_AUDIO_TYPE_FILE:
                return waveData(Files.readAllBytes(Paths.get((String) data)));
            case PlayStreamMgr.STREAM_AUDIO_TYPE_BUFFER:
                // The first sample is the rate flag, not sound.
                short[] samples = (short[]) data;
                ByteBuffer buffer = ByteBuffer.allocate((samples.length - 1) * 2).order(ByteOrder.LITTLE_ENDIAN);
                buffer.asShortBuffer().put(samples, 1, samples.length - 1);
                return buffer.array();
            case PlayStreamMgr.STREAM_AUDIO_TYPE_SIL:
                return new byte[((int[]) data)[0] * RATE / 1000 * 2];
            default:
                return null;
        }
    }

    /** A 440 Hz tone of the given length. */
    private static byte[] tone(int ms) {
        ByteBuffer buffer = ByteBuffer.allocate(ms * RATE / 1000 * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; buffer.hasRemaining(); i++)
            buffer.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE)));
        return buffer.array();
    }

    /** The samples of a RIFF wave file's data chunk, or null when it is no wave file. */
    private static byte[] waveData(byte[] file) {
        ByteBuffer wave = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        if (file.length < 12 || !new String(file, 0, 4).equals("RIFF") || !new String(file, 8, 4).equals("WAVE"))
            return null;
        for (int pos = 12; pos + 8 <= file.length; pos += 8 + wave.getInt(pos + 4)) {
            if (new String(file, pos, 4).equals("data")) {
                int size = Math.min(wave.getInt(pos + 4), file.length - pos - 8);
                byte[] data = new byte[size];
                System.arraycopy(file, pos + 8, data, 0, size);
                return data;
            }
        }
        return null;
    }
}
