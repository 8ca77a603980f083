package com.pelnevan.M7;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevan.M7.General.Papago;
import com.pelnevan.M7.General.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import standin.ShadowPapagoJNI;

/**
 * Starts the app as Android does and prints what it shows: mvn -q test -Dtest=StartPapago, with
 * -Dname=... -Dlat=... -Dlon=... to navigate to a place.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPapago {
    static final String DEVICE_ID = "356938035643809";

    /** Android's part before the start: the map card, a device id, the manifest's permissions. */
    static void prepareDevice() throws Exception {
        new File(Papago.external_storage, "Navi/Organic").mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowPapagoJNI.log.clear();
        ShadowPapagoJNI.failCode = 0;
    }

    /** Creates, starts and resumes Papago; the map redraws for ever, so the looper is never idled. */
    static ActivityController<Papago> start(Intent intent) {
        return Robolectric.buildActivity(Papago.class, intent).create().start().postCreate(null).resume();
    }

    static void runMainTasks(int count) {
        for (int i = 0; i < count; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Lays the window's content out at the display size and draws it once. */
    static View drawWindow(Papago activity) {
        View decor = activity.findViewById(android.R.id.content);
        decor.measure(View.MeasureSpec.makeMeasureSpec(PapagoJNI.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(PapagoJNI.height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, PapagoJNI.width, PapagoJNI.height);
        decor.draw(new Canvas(Bitmap.createBitmap(PapagoJNI.width, PapagoJNI.height, Bitmap.Config.ARGB_8888)));
        return decor;
    }

    static BitmapView mapView(Papago activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.input_edit).getParent();
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof BitmapView)
                return (BitmapView) root.getChildAt(i);
        return null;
    }

    @Test
    public void start() throws Exception {
        prepareDevice();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Papago.class);
        if (System.getProperty("name") != null) {
            intent.putExtra("name", System.getProperty("name"));
            intent.putExtra("lat", Long.parseLong(System.getProperty("lat", "0")));
            intent.putExtra("lon", Long.parseLong(System.getProperty("lon", "0")));
        }
        ActivityController<Papago> controller = start(intent);
        runMainTasks(20);
        Papago activity = controller.get();
        drawWindow(activity);

        BitmapView map = mapView(activity);
        System.out.println("map view: " + (map == null ? "none" : map.getWidth() + "x" + map.getHeight()));
        System.out.println("input field: " + (activity.findViewById(R.id.input_edit).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        controller.pause().stop().destroy();
        System.out.println("engine log:");
        for (String entry : ShadowPapagoJNI.log.toArray(new String[0]))
            System.out.println("  " + entry);
    }
}
