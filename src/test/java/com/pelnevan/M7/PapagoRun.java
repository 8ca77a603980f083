package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevan.M7.General.Papago;
import com.pelnevan.M7.General.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ShadowGpsLocationManager;
import standin.ShadowPapagoJNI;

/**
 * Plays Android's part around Papago: the device before the start, the start, the main looper and
 * the screen. The map redraws for ever, as on a phone, so the main looper is never idled while it
 * runs: its tasks are run one at a time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PapagoRun {
    /**
     * Given to the telephony manager as the device id; the engine returns it as strIMEI.
     */
    static final String DEVICE_ID = "356938035643809";

    Application app;
    ActivityController<Papago> controller;
    Papago activity;
    HttpServer server;

    /** The map card, a device id, the manifest's permissions; the engine stand-in starts afresh. */
    @Before
    public void prepareDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The map card's folders must exist before the activity starts.
        new File(Papago.external_storage, "Navi/Organic").mkdirs();
        telephony().setDeviceId(DEVICE_ID);
        // Grants everything the manifest requests, so no permission prompt stops the start.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The engine's call log and failure code are static, so each test resets them.
        ShadowPapagoJNI.log.clear();
        ShadowPapagoJNI.failCode = 0;
    }

    ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    ShadowGpsLocationManager gps() {
        return (ShadowGpsLocationManager) shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    Intent intent() {
        return new Intent(app, Papago.class);
    }

    /** Creates, starts and resumes Papago, as Android does at launch. */
    void start(Intent intent) {
        // postCreate runs between start and resume, in Android's launch order.
        controller = Robolectric.buildActivity(Papago.class, intent).create().start().postCreate(null).resume();
        activity = controller.get();
    }

    void start() {
        start(intent());
    }

    static List<String> log() {
        return ShadowPapagoJNI.log;
    }

    static void runMainTasks(int count) {
        for (int i = 0; i < count; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks a button of the latest dialog; the dialog hands the click on through the main looper. */
    static void click(int whichButton) {
        dialog().getButton(whichButton).performClick();
        // Ten tasks let the click's callback reach the engine.
        runMainTasks(10);
    }

    /**
     * Serves body at path on this machine, and points the JVM's HTTP proxy here, so that the hosts
     * the code names are never reached; any other path is not found.
     */
    void serve(final String path, final byte[] body) throws IOException {
        // Port 0 takes any free port; only the loopback address is bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals(path);
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // HttpURLConnection routes plain http through these properties, so every host name reaches
        // this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
        // Both properties are cleared even when no server ran, since a test may set the port
        // alone.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times every 10 ms, about five seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        // Checks once more, so a timeout fails with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    /** Writes a file into the app's files folder and returns its path. */
    String write(String name, byte[] content) throws IOException {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), content);
        return file.getPath();
    }

    static String last(List<String> log) {
        // An empty log fails here with an index error.
        return log.get(log.size() - 1);
    }

    /** Lays the window's content out at the display size and draws it on a new canvas. */
    Canvas drawWindow() {
        View content = activity.findViewById(android.R.id.content);
        // Uses the engine's width and height, so the canvas matches what the engine draws.
        content.measure(View.MeasureSpec.makeMeasureSpec(PapagoJNI.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(PapagoJNI.height, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, PapagoJNI.width, PapagoJNI.height);
        Canvas canvas = new Canvas(Bitmap.createBitmap(PapagoJNI.width, PapagoJNI.height, Bitmap.Config.ARGB_8888));
        content.draw(canvas);
        return canvas;
    }

    BitmapView mapView() {
        // The map view is found among the siblings of the input field.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.input_edit).getParent();
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof BitmapView)
                return (BitmapView) root.getChildAt(i);
        // Null when no BitmapView is present.
        return null;
    }

    /** Turns the JVM's exit into an exception; not instrumented, as it runs inside Robolectric's checks. */
    @DoNotInstrument
    static class ExitCatcher extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    /** Runs what should end the app and checks that it asked the JVM to exit. */
    static void assertExits(Runnable action) {
        // The manager is removed in finally, so it never outlives this check.
        System.setSecurityManager(new ExitCatcher());
        try {
            action.run();
            // Reached only when the action returns without asking to exit.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
