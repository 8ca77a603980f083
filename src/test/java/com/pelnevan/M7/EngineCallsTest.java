/*
 * Checks the calls the native engine makes into Java: message dialogs whose buttons call back into
 * the engine, the traffic file download and its failure codes, street view, phone and device
 * actions, and the queries the engine makes about the app and device. Results are read from
 * dialogs, started intents, files and the log of native calls.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.view.View;

import com.pelnevan.M7.General.Papago;
import com.pelnevan.M7.General.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

public class EngineCallsTest extends PapagoRun {

    @Test
    public void eachEngineMessageShowsItsOwnTextAndButtons() {
        start();
        // An empty title falls back to the app name, and type 1 shows only the positive button.
        PapagoJNI.SysDialog("", "Arrived", 1);
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog()).getTitle());
        assertEquals("Arrived", shadowOf(dialog()).getMessage());
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("cbSysDialogOK()", last(log()));

        // A message such as NATIVE001 is looked up as a string resource instead of being shown as
        // given; type 2 adds a negative button.
        PapagoJNI.SysDialog("Route", "NATIVE001", 2);
        assertEquals("Route", shadowOf(dialog()).getTitle());
        assertEquals(activity.getString(R.string.alert_dialog_nativemsg001), shadowOf(dialog()).getMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cbSysDialogCancel()", last(log()));
    }

    /**
     * Starts a download that must fail, checks that the dialog shows the failure text followed by
     * the code, and checks that OK passes the same code back to the engine.
     */
    private void downloadFails(String folder, int code) {
        PapagoJNI.StartDownloadTMCFile(folder, "tmc.bin");
        assertEquals(activity.getString(R.string.alert_dialog_tmcdlfailed) + code, shadowOf(dialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("cbDownloadTMCFileHandler(" + code + ")", last(log()));
    }

    @Test
    public void trafficFileDownloadSavesTheFileOrShowsEachFailuresCode() throws Exception {
        // The download requests this path, and the local server answers it in place of the real
        // host.
        serve("/PRS_MTMC8A.bin", "traffic".getBytes());
        start();
        PapagoJNI.StartDownloadTMCFile(app.getFilesDir().getPath(), "tmc.bin");
        assertEquals("traffic", new String(Files.readAllBytes(new File(app.getFilesDir(), "tmc.bin").toPath())));
        // Code 0 reports success once the file is saved under the given name.
        assertEquals("cbDownloadTMCFileHandler(0)", last(log()));

        // A folder that does not exist makes the save fail with code -2.
        downloadFails(app.getFilesDir().getPath() + "/none", -2);
        // Opening and then closing a socket yields a local port that nothing listens on; pointing
        // the proxy there makes the connection fail, which reports code -5.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        downloadFails(app.getFilesDir().getPath(), -5);
    }

    @Test
    public void streetViewShowsItsNoticeThenOpensTheView() {
        start();
        // Coordinates are in millionths of a degree, longitude first: 121500000 becomes 121.5 and
        // 25000000 becomes 25.0, and the link puts latitude first.
        PapagoJNI.OpenStreetView(121500000, 25000000);
        assertEquals(activity.getString(R.string.alert_dialog_streetviewMessage), shadowOf(dialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "google.streetview:cbll=25.0,121.5&cbp=1,180,,0,1.0"),
                Arrays.asList(view.getAction(), view.getDataString()));
    }

    @Test
    public void phoneAndDeviceCalls() {
        start();
        PapagoJNI.MakeCall("0223456789");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_CALL, "tel:0223456789"), Arrays.asList(call.getAction(), call.getDataString()));
        PapagoJNI.SendSMS("0912", "Hi");
        assertEquals("SendSMS To:0912\nHi", ShadowToast.getTextOfLatestToast());
        PapagoJNI.SimulateButtonVibrate();
        // The vibration is a set pattern, read back from the vibrator.
        assertArrayEquals(new long[] {1, 1, 40, 41}, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        PapagoJNI.SetScreenOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Orientation 1 maps to portrait and 9 to following the sensor.
        PapagoJNI.SetScreenOrientation(9);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        // Exiting must ask the JVM to exit with status 0.
        assertExits(PapagoJNI::AppExit);
    }

    @Test
    public void engineQueries() {
        start();
        // Expects the navigation folder, the path separator, the product tag "(null)", the
        // package's version string and the device id set before start.
        assertEquals(Arrays.asList(Papago.NAVI_FOLDER, "/", "(null)", "papago-m7-android-General", DEVICE_ID),
                Arrays.asList(PapagoJNI.GetNAVIPath(), PapagoJNI.GetFileSeparator(), PapagoJNI.GetProductTag(),
                        PapagoJNI.AndroidAPKVersionString(), PapagoJNI.strIMEI));
        assertEquals(1, PapagoJNI.m_nDeviceIDType);
        assertFalse(PapagoJNI.IsAPKAuthorized());
    }
}
