/*
 * Checks the path from location services to the engine: a fix's values, provider status changes,
 * satellite reports gated by EnableGpsSatellite, and the demo calls with the time-out that ends a
 * demo run. Each result is read from PapagoJNI's static fields, the log of native calls, dialogs
 * or files.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;

import com.pelnevan.M7.General.Papago;
import com.pelnevan.M7.General.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

public class GpsTest extends PapagoRun {
    /**
     * A fixed time in milliseconds, so the time-out checks can add whole minutes to it.
     */
    static final long FIX_TIME = 1300000000000L;

    /**
     * Feeds one GPS location through the location manager and runs ten main-looper tasks so that
     * it is handled.
     */
    private void fix(long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.033);
        location.setLongitude(121.565);
        location.setTime(time);
        location.setSpeed(10);
        location.setBearing(90);
        location.setAltitude(120);
        location.setAccuracy(5);
        gps().simulateLocation(location);
        runMainTasks(10);
    }

    @Test
    public void aFixReachesTheEngine() {
        // Corrections set before start are added to both coordinates.
        Papago.m_nCorrectLon = Papago.m_nCorrectLat = 7;
        start();
        log().clear();
        fix(FIX_TIME);

        // Degrees become millionths: 25.033 gives 25033000, plus the correction 7 and the random
        // shift.
        assertEquals(25033000 + 7 + Papago.m_nGPSRandomShift, PapagoJNI.latitude);
        assertEquals(121565000 + 7 + Papago.m_nGPSRandomShift, PapagoJNI.longitude);
        // A speed of 10 m/s becomes 36 km/h; bearing, altitude and accuracy pass through as whole
        // numbers.
        assertEquals(Arrays.asList(36, 90, 120, 5), Arrays.asList(PapagoJNI.speedkm, PapagoJNI.angle, PapagoJNI.altitude, PapagoJNI.accuracy));
        assertEquals(FIX_TIME, PapagoJNI.utctime);
        assertEquals(Arrays.asList("updateLocationInfo(65)"), log());
    }

    @Test
    public void providerStatusMarksOrClearsThePosition() {
        start();
        fix(FIX_TIME);
        log().clear();
        // A temporary outage keeps the last position.
        PapagoJNI.gpsListener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        assertTrue(PapagoJNI.latitude != 0);
        PapagoJNI.gpsListener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);

        assertEquals(Arrays.asList("updateLocationInfo(86)", "updateLocationInfo(0)"), log());
        // Going out of service clears all six position fields.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0), Arrays.asList(PapagoJNI.latitude, PapagoJNI.longitude,
                PapagoJNI.speedkm, PapagoJNI.angle, PapagoJNI.altitude, PapagoJNI.accuracy));
    }

    @Test
    public void satellitesReachTheEngineOnlyWhileEnabled() {
        start();
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 20f, 10f, 300f, true, true, false, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 35f, 45f, 130f, true, true, true, false, 0, false, 0)
                .build();
        PapagoJNI.EnableGpsSatellite(1);
        log().clear();
        gps().simulateGnssStatus(status);
        // Each log entry is index, PRN, signal, azimuth, elevation, then 1 if the satellite is
        // used in the fix; the builder takes elevation before azimuth, so 10 and 300 swap places.
        assertEquals(Arrays.asList("updateGpsSatellite(0, 7, 20, 300, 10, 0)", "updateGpsSatellite(1, 12, 35, 130, 45, 1)"), log());

        PapagoJNI.EnableGpsSatellite(0);
        log().clear();
        gps().simulateGnssStatus(status);
        assertTrue(log().isEmpty());
    }

    @Test
    public void demoCallsAndTheDemoTimeOut() throws Exception {
        // The value F4 is expected to return; F4 also turns demo mode on.
        int password = 4047 + 12890000;
        assertEquals(password, PapagoJNI.F4());
        assertEquals(1, Papago.m_nDemoMode);
        Papago.m_nGPSRandomShift = 5;
        // A wrong value leaves the shift as it was.
        PapagoJNI.F1(0);
        assertEquals(5, Papago.m_nGPSRandomShift);
        assertEquals(PapagoJNI.F1(password), Papago.m_nGPSRandomShift);
        Papago.m_nGPSRandomShift = 5;
        assertEquals(4047, PapagoJNI.F5(3));
        assertEquals(2, Papago.m_nGPSRandomShift);
        Papago.m_nCorrectLon = Papago.m_nCorrectLat = 100;
        assertEquals(Arrays.asList(1000, 4047, 1000, 12890000),
                Arrays.asList(PapagoJNI.F2(40), PapagoJNI.F2(60), PapagoJNI.F3(40), PapagoJNI.F3(60)));

        start();
        File poi = new File(Papago.NAVI_FOLDER + "Save/PPGPOIX7.DAT");
        poi.getParentFile().mkdirs();
        poi.createNewFile();
        // The POI file must exist before the time-out so that its removal can be checked.
        assertEquals(1193, PapagoJNI.F6(1));
        fix(FIX_TIME);
        // Eleven fixes 31 minutes after the first one trigger the overdue dialog and remove the
        // POI file.
        for (int i = 0; i < 11; i++)
            fix(FIX_TIME + 31 * 60 * 1000);
        assertEquals(activity.getString(R.string.alert_dialog_OverDueTilte), shadowOf(dialog()).getTitle());
        assertFalse(poi.exists());

        // With the time-out set to 1 and F6 given 4047, a fix 62 minutes later leaves the file in
        // place.
        ReflectionHelpers.setStaticField(Papago.class, "m_nDemoTimeOUT", 1);
        poi.createNewFile();
        PapagoJNI.F6(4047);
        fix(FIX_TIME + 62 * 60 * 1000);
        assertTrue(poi.exists());
    }
}
