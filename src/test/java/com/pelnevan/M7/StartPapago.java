/*
 * Starts the app from a launch intent and prints what it shows: the size of the map view, whether
 * the input field is visible, and any open dialog's title and message. It then pauses, stops and
 * destroys the activity and prints every entry of the engine log.
 */
package com.pelnevan.M7;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.pelnevan.M7.General.R;

import org.junit.Test;

/**
 * Starts the app as Android does and prints what it shows: mvn -q test -Dtest=StartPapago, with
 * -Dname=... -Dlat=... -Dlon=... to navigate to a place.
 */
public class StartPapago extends PapagoRun {
    @Test
    public void start() {
        Intent intent = intent();
        if (System.getProperty("name") != null) {
            intent.putExtra("name", System.getProperty("name"));
            // Lat and lon are put as longs, matching the long extras the tests send; a missing one
            // defaults to 0.
            intent.putExtra("lat", Long.parseLong(System.getProperty("lat", "0")));
            intent.putExtra("lon", Long.parseLong(System.getProperty("lon", "0")));
        }
        start(intent);
        runMainTasks(20);
        drawWindow();

        BitmapView map = mapView();
        System.out.println("map view: " + (map == null ? "none" : map.getWidth() + "x" + map.getHeight()));
        System.out.println("input field: " + (activity.findViewById(R.id.input_edit).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        AlertDialog dialog = dialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        // The activity is shut down before the log is printed, so the printed log also holds the
        // calls the engine gets on exit.
        controller.pause().stop().destroy();
        System.out.println("engine log:");
        for (String entry : log().toArray(new String[0]))
            System.out.println("  " + entry);
    }
}
