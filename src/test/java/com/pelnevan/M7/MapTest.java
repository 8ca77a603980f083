/*
 * Checks what each frame draws: the engine's map bitmap, the demo banner, and frames from an MJPEG
 * camera scaled to a set screen size and drawn at a set place. A local server plays the camera.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelnevan.M7.General.Papago;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.ShadowPapagoJNI;

public class MapTest extends PapagoRun {

    @Test
    public void eachFrameDrawsTheEnginesMapUprightAndDemoModeAddsItsBanner() {
        // Demo mode is cleared first so that the first frame has no banner.
        Papago.m_nDemoMode = 0;
        start();
        log().clear();
        Canvas canvas = drawWindow();

        // Drawing one frame asks the engine for exactly one map update.
        assertEquals(Arrays.asList("updateMap()"), log());
        Bitmap map = ReflectionHelpers.getField(mapView(), "bmp");
        assertEquals(ShadowPapagoJNI.MAP_RGBA, map.getPixel(5, 5));
        String drawn = shadowOf(canvas).getDescription();
        // The map is flipped vertically: y is scaled by -1, then shifted down by the 470-pixel
        // display height.
        assertTrue(drawn, drawn.contains("set={scale=1.0 -1.0}, post=[translate 0.0 470.0"));
        assertEquals(0, shadowOf(canvas).getTextHistoryCount());

        // Turning demo mode on adds the DEMO text to the next frame.
        PapagoJNI.F4();
        assertEquals("DEMO", shadowOf(drawWindow()).getDrawnTextEvent(0).text);
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** A camera's MJPEG stream of the given frames. */
    private static byte[] mjpeg(byte[]... frames) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes());
            out.write(frame);
            out.write("\r\n".getBytes());
        }
        return out.toByteArray();
    }

    private String drawn() {
        return shadowOf(drawWindow()).getDescription();
    }

    @Test
    public void cameraFramesAreDrawnScaledAtTheirPlaceOverTheMap() throws Exception {
        serve("/video.cgi", mjpeg(jpeg(40, 30), jpeg(80, 60), jpeg(20, 10)));
        start();
        // Frames are scaled to this 200 by 120 screen, so the first frame, 40 by 30, gives 5.0 and
        // 4.0.
        PapagoJNI.SetCCTVScreen(200, 120);
        // The frame is drawn at 10, 20 over the map.
        PapagoJNI.SetCCTVPos(10, 20);
        assertTrue(PapagoJNI.OpenCCTV("http://camera.example/video.cgi"));
        String drawn = drawn();
        assertTrue(drawn, drawn.contains("set={scale=5.0 4.0}") && drawn.endsWith("translate 10.0 20.0]]"));

        // In mode 0, the second frame, 80 by 60, gives 2.5 and 2.0, and a later draw still shows
        // it instead of the third frame, 20 by 10.
        PapagoJNI.SetCCTVMode(0);
        assertTrue(drawn().contains("set={scale=2.5 2.0}"));
        assertTrue("mode 0 keeps one frame", drawn().contains("set={scale=2.5 2.0}"));

        PapagoJNI.CloseCCTV();
        // Closing removes the frame from the drawing.
        assertFalse(drawn().contains("Bitmap for"));
        // The server answers an unknown path with 404, so opening fails.
        assertFalse(PapagoJNI.OpenCCTV("http://camera.example/none.cgi"));
    }
}
