/*
 * Checks how the app answers the device: volume and back keys, battery broadcasts, compass
 * readings, and the pause, resume, rotation and destroy steps of its lifecycle. Each test starts
 * the app through the shared launcher and reads the results from Android's services, PapagoJNI's
 * static fields and the log of native calls.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

public class DeviceTest extends PapagoRun {

    /**
     * Returns whether the activity consumed the key-down event.
     */
    private boolean key(int keyCode) {
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void volumeKeysChangeTheMusicVolumeAndBackKeepsTheAppRunning() {
        start();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5, one step up must read 6 and two steps down must read 4, so each press
        // moves the volume by exactly one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Back is consumed, and the activity keeps running instead of finishing.
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
    }

    private void battery(int health, int level, int plugged) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("health", health).putExtra("level", level).putExtra("plugged", plugged));
        // The broadcast is delivered through the main looper, which the endless map redraws keep
        // busy, so five tasks are run instead of idling it.
        runMainTasks(5);
    }

    @Test
    public void batteryCodeFollowsHealthLevelAndPlug() {
        start();
        // Clears the calls made at start-up so that only the six broadcasts' codes remain.
        log().clear();
        battery(BatteryManager.BATTERY_HEALTH_GOOD, 80, 0);
        battery(BatteryManager.BATTERY_HEALTH_GOOD, 30, 0);
        battery(BatteryManager.BATTERY_HEALTH_GOOD, 10, 0);
        battery(BatteryManager.BATTERY_HEALTH_DEAD, 80, 0);
        battery(BatteryManager.BATTERY_HEALTH_COLD, 80, 0);
        battery(BatteryManager.BATTERY_HEALTH_GOOD, 80, BatteryManager.BATTERY_PLUGGED_USB);

        // Expected codes in order: level 80 gives 2, 30 gives 1 and 10 gives 0; a dead battery
        // gives 0 even at 80; a cold one gives 4; USB power at 80 gives 3.
        assertEquals(Arrays.asList("updateBatteryStatus(2)", "updateBatteryStatus(1)", "updateBatteryStatus(0)",
                "updateBatteryStatus(0)", "updateBatteryStatus(4)", "updateBatteryStatus(3)"), log());
    }

    @Test
    public void compassHeadingReachesTheEngine() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(compass);
        start();
        // The legacy orientation listener smooths the heading over its last twelve readings.
        for (int i = 1; i <= 13; i++)
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] {123.7f, 1, 2})
                    .setTimestamp(i * 20000000L).build());
        // Thirteen equal readings of 123.7 leave the smoothed heading at 123.7, and the engine
        // field holds it without the fraction.
        assertEquals(123, PapagoJNI.sensor_orientation_x);
    }

    @Test
    public void pauseResumeConfigurationChangeAndDestroy() {
        start();
        controller.pause();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("PAPAGO! still running ...", shadowOf(notifications).getAllNotifications().get(0).tickerText);
        // Pausing posts the still-running notification and raises the stopping flag that the audio
        // threads check.
        assertTrue(PapagoJNI.b_is_stopping);
        runMainTasks(5);
        // After a few tasks nothing is left queued, so no further redraw was posted after the
        // pause.
        assertTrue("the map stops redrawing", shadowOf(Looper.getMainLooper()).isIdle());

        controller.resume();
        assertFalse(PapagoJNI.b_is_stopping);
        // Resuming clears the flag, queues redraws again and registers the GPS listener again.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        assertTrue(gps().getLocationUpdateListeners().contains(PapagoJNI.gpsListener));

        mapView().Stop();
        RuntimeEnvironment.setQualifiers("land");
        controller.configurationChange();
        // In landscape the display is 470 by 320, and the engine is told to lay itself out again.
        assertEquals(Arrays.asList(470, 320), Arrays.asList(PapagoJNI.width, PapagoJNI.height));
        assertEquals("jniUpdateLayout()", last(log()));

        // The full shutdown ends with the native exit call.
        controller.pause().stop().destroy();
        assertEquals("jniExit()", last(log()));
    }
}
