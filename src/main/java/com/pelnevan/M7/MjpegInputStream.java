package com.pelnevan.M7;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the JPEG frames of a camera's HTTP MJPEG stream, one at a time.
 */
public class MjpegInputStream extends DataInputStream {

    private MjpegInputStream(InputStream in) {
        // The buffer matters because readToMarker reads one byte per call.
        super(new BufferedInputStream(in));
    }

    /**
     * Returns null when the stream cannot be opened.
     */
    public static MjpegInputStream read(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            return new MjpegInputStream(connection.getInputStream());
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads up to and including the marker 0xFF, nMarker, copying the bytes to out if given.
     */
    private void readToMarker(int nMarker, OutputStream out) throws IOException {
        // prev starts at 0, so only the pair 0xFF then nMarker ends the read; a lone nMarker byte
        // never does.
        int prev = 0;
        while (true) {
            // readUnsignedByte throws EOFException at the end of the stream, so a stream that ends
            // before the marker fails instead of returning.
            int c = readUnsignedByte();
            if (out != null)
                out.write(c);
            if (prev == 0xFF && c == nMarker)
                return;
            prev = c;
        }
    }

    /**
     * Skips the part headers to the next start of image, then decodes up to its end of image.
     */
    public Bitmap readMjpegFrame() throws IOException {
        readToMarker(0xD8, null);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The start marker was read without copying, so it is written back to make the buffer a
        // whole JPEG.
        frame.write(0xFF);
        frame.write(0xD8);
        readToMarker(0xD9, frame);
        // decodeByteArray returns null when the bytes do not decode.
        return BitmapFactory.decodeByteArray(frame.toByteArray(), 0, frame.size());
    }
}
