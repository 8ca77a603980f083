package com.pelnevan.M7;

import android.location.GpsSatellite;
import android.location.GpsStatus;

// Hands each satellite of a status report to the native side while reading is enabled
class GPSStatusListener implements GpsStatus.Listener
{
    public void onGpsStatusChanged(int event)
    {
        // Only satellite status events are forwarded, and only while reading is enabled.
        if( event != GpsStatus.GPS_EVENT_SATELLITE_STATUS || !PapagoJNI.m_bEnableReadSatellite )
            return;

        GpsStatus status = PapagoJNI.locationManager.getGpsStatus(null);
        int index = 0;
        for( GpsSatellite satellite : status.getSatellites() )
        {
            // SNR, azimuth and elevation are cut to int, so 35.9 arrives as 35; usedInFix is sent
            // as 1 or 0.
            PapagoJNI.updateGpsSatellite(index, satellite.getPrn(), (int)satellite.getSnr(),
                    (int)satellite.getAzimuth(), (int)satellite.getElevation(), satellite.usedInFix() ? 1 : 0);
            index++;
        }
    }
}
