// Stand-in for the phone's GPS receiver: Robolectric's LocationManager, plus the GpsStatus API
// that Android 15 still serves to an app that targets an old SDK.
package standin;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    private final List<GpsStatus.Listener> statusListeners = new CopyOnWriteArrayList<GpsStatus.Listener>();
    private GnssStatus lastStatus = new GnssStatus.Builder().build();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        statusListeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        statusListeners.remove(listener);
    }

    /**
     * Ignores the passed status and returns a new one; Android fills a passed one.
     */
    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(lastStatus, 0);
    }

    /** Reports the satellites to the GnssStatus callbacks and to the GpsStatus listeners. */
    @Override
    public void simulateGnssStatus(GnssStatus status) {
        lastStatus = status;
        super.simulateGnssStatus(status);
        for (GpsStatus.Listener listener : statusListeners)
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }
}
