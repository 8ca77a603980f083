/*
 * Tests how the app starts. It checks the notification, the full-screen window, the map view, the
 * speech language and the exact engine calls. It checks the dialog shown for a missing map card,
 * for GPS turned off and for each engine start failure. It also checks how the device ID is
 * chosen, and that navigation extras on the launch intent, or on a later intent, are passed to the
 * engine. Each test sets its fault before start() and reads the result from the engine log and the
 * dialog.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.WindowManager;

import com.pelnevan.M7.General.Papago;
import com.pelnevan.M7.General.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Arrays;

import standin.ShadowPapagoJNI;
import standin.ShadowTTSUtil;

public class StartTest extends PapagoRun {

    @Test
    public void startShowsTheMapAndStartsBothEngines() {
        // The lifecycle is driven step by step so that the notification can be checked after
        // create and before start.
        controller = Robolectric.buildActivity(Papago.class, intent()).create();
        activity = controller.get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("PAPAGO! initial ...", shadowOf(notifications).getAllNotifications().get(0).tickerText);
        controller.start().postCreate(null).resume();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNotNull(mapView());
        assertEquals(1028, ShadowTTSUtil.language);
        // The log holds exactly these two calls, so the device ID is sent before init, and a
        // successful init never asks for the fail code.
        assertEquals(Arrays.asList("jniGetImei(" + DEVICE_ID + ")", "jniInit(" + Papago.NAVI_FOLDER + ", R51_09Q204_)"), log());
        assertTrue(PapagoJNI.init);
        assertFalse(PapagoJNI.b_is_stopping);
        assertNotNull(Papago.mPlayStream);
    }

    @Test
    public void withoutMapCardTheNoSdCardDialogExits() {
        // With the map folder gone, the engine is never called, so the log stays empty.
        new File(Papago.external_storage, "Navi/Organic").delete();
        start();

        assertEquals(activity.getString(R.string.alert_dialog_nosdcard), shadowOf(dialog()).getMessage());
        assertTrue(log().isEmpty());
        // The positive button and a cancel both end the app.
        assertExits(() -> click(DialogInterface.BUTTON_POSITIVE));
        assertExits(() -> {
            dialog().cancel();
            runMainTasks(10);
        });
    }

    @Test
    public void withGpsOffTheSettingsDialogOpensLocationSettings() {
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();

        assertEquals(activity.getString(R.string.alert_dialog_gpssetting), shadowOf(dialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void engineStartFailuresShowTheirDialogs() {
        // jniInit succeeds only with fail code 0, so code 1 fails it, and the dialog names the
        // screen size in width x height form.
        ShadowPapagoJNI.failCode = 1;
        start();
        assertEquals(activity.getString(R.string.alert_dialog_nonsupportdev1) + PapagoJNI.width + "x" + PapagoJNI.height
                + activity.getString(R.string.alert_dialog_nonsupportdev2), shadowOf(dialog()).getMessage());

        ShadowPapagoJNI.failCode = 2;
        start();
        assertEquals(activity.getString(R.string.alert_dialog_nonsupportproduct), shadowOf(dialog()).getMessage());

        ShadowPapagoJNI.failCode = 0;
        telephony().setDeviceId(null);
        setWifiMac(null);
        start();
        // With neither a telephony ID nor a Wi-Fi MAC address, the ID becomes "N/A". It is never
        // sent to the engine, and dialog 3 is shown instead.
        assertEquals("N/A", PapagoJNI.strIMEI);
        assertEquals(activity.getString(R.string.alert_dialog_nonsupportdev3), shadowOf(dialog()).getMessage());
        assertFalse(log().contains("jniGetImei(N/A)"));
    }

    private void setWifiMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A null MAC address is used to test a device that has no Wi-Fi address.
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void withoutTelephonyIdTheWifiMacIsTheDeviceId() {
        telephony().setDeviceId(null);
        setWifiMac("00:11:22:33:44:55");
        start();

        // The MAC address's colons are removed, "00:11:22:33:44:55" becoming "001122334455", and
        // the ID type is 2.
        assertEquals("001122334455", PapagoJNI.strIMEI);
        assertEquals(2, PapagoJNI.m_nDeviceIDType);
        assertTrue(log().contains("jniGetImei(001122334455)"));
    }

    @Test
    public void navigateToReachesTheEngineAtStartAndAsNewIntent() {
        start(intent().putExtra("name", "Home").putExtra("lat", 25033000L).putExtra("lon", 121565000L));
        // The extras arrive as command 0 with the name, and the engine log shows the lon value
        // before the lat value.
        assertTrue(log().contains("commandxPaPaGO(0, Home, 121565000, 25033000)"));

        controller.newIntent(intent().putExtra("name", "Work").putExtra("lat", 24000000L).putExtra("lon", 120000000L));
        assertTrue(log().contains("commandxPaPaGO(0, Work, 120000000, 24000000)"));
    }

    @Test
    public void navigateToWithMissingOrZeroExtrasSendsNothing() {
        // The first intent has no lon, the second has lat 0, and the third has no name; none of
        // them may reach the engine.
        start(intent().putExtra("name", "Home").putExtra("lat", 25033000L));
        controller.newIntent(intent().putExtra("name", "Home").putExtra("lat", 0L).putExtra("lon", 121565000L));
        controller.newIntent(intent().putExtra("lat", 25033000L).putExtra("lon", 121565000L));
        assertFalse(log().toString().contains("commandxPaPaGO"));
    }
}
