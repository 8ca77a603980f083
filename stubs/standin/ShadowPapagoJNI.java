// Stand-in for the native navigation engine (libpapago.so): answers every native method of
// PapagoJNI as a plain engine does and keeps a log of what it was told, in order.
package standin;

import com.pelnevan.M7.PapagoJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(PapagoJNI.class)
public class ShadowPapagoJNI {
    /** What the engine was told, one entry a call, such as "setMouseMessage(0, 10, 20)". */
    public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** Why the last jniInit failed; 0 lets it succeed. */
    public static int failCode = 0;
    /** The map colour that updateMap paints, as the bytes R, G, B, A. */
    public static final int MAP_RGBA = 0xE8E4D8FF;

    private static void tell(String method, Object... args) {
        StringBuilder entry = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++)
            entry.append(i == 0 ? "" : ", ").append(args[i]);
        log.add(entry.append(')').toString());
    }

    @Implementation protected static void cbEditInput(String strInput) { tell("cbEditInput", strInput); }
    @Implementation protected static void cbDownloadTMCFileHandler(int result) { tell("cbDownloadTMCFileHandler", result); }
    @Implementation protected static void cbSysDialogOK() { tell("cbSysDialogOK"); }
    @Implementation protected static void cbSysDialogCancel() { tell("cbSysDialogCancel"); }
    @Implementation protected static void jniGetImei(String strImei) { tell("jniGetImei", strImei); }
    @Implementation protected static void jniUpdateLayout() { tell("jniUpdateLayout"); }
    @Implementation protected static void jniExit() { tell("jniExit"); }
    @Implementation protected static void updateBatteryStatus(int level) { tell("updateBatteryStatus", level); }
    @Implementation protected static void updateLocationInfo(int mode) { tell("updateLocationInfo", mode); }

    @Implementation
    protected static int getJniInitFailCode() {
        tell("getJniInitFailCode");
        return failCode;
    }

    @Implementation
    protected static boolean jniInit(String strPath, String strPrefix) {
        tell("jniInit", strPath, strPrefix);
        return failCode == 0 && new File(strPath).isDirectory();
    }

    @Implementation
    protected static void setMouseMessage(int type, int nScrX, int nScrY) {
        tell("setMouseMessage", type, nScrX, nScrY);
    }

    @Implementation
    protected static void setMouseMove(int nDirectX, int nDirectY, int nAccelerationX, int nAccelerationY) {
        tell("setMouseMove", nDirectX, nDirectY, nAccelerationX, nAccelerationY);
    }

    @Implementation
    protected static void commandxPaPaGO(int command, String strParm, int nLat, int nLon) {
        tell("commandxPaPaGO", command, strParm, nLat, nLon);
    }

    @Implementation
    protected static void updateGpsSatellite(int index, int status, int noise, int azimuth, int elevation, int inuse) {
        tell("updateGpsSatellite", index, status, noise, azimuth, elevation, inuse);
    }

    /** Paints the whole frame in the map colour and leaves the buffer ready to be read. */
    @Implementation
    protected static void updateMap() {
        tell("updateMap");
        ByteBuffer buffer = ReflectionHelpers.getStaticField(PapagoJNI.class, "bmp_buffer");
        buffer.clear();
        while (buffer.remaining() >= 4)
            buffer.putInt(MAP_RGBA);
        buffer.rewind();
    }
}
