/*
 * Copies each GPS fix into PapagoJNI's static fields and passes provider status changes to it.
 */
package com.pelnevan.M7;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.pelnevan.M7.General.Papago;

// LISTENER
class GPSListener implements LocationListener
{
    public void onLocationChanged(Location location)
	{
    	PapagoJNI.location = location;
		// Coordinates become integer microdegrees plus correction and shift offsets, e.g. 25.033
		// becomes 25033000 before the offsets.
		PapagoJNI.latitude=(int)(location.getLatitude()*1e6)+Papago.m_nCorrectLon+Papago.m_nGPSRandomShift;
		PapagoJNI.longitude=(int)(location.getLongitude()*1e6)+Papago.m_nCorrectLat+Papago.m_nGPSRandomShift;
		PapagoJNI.utctime=location.getTime(); // millisecond
		
		// Values the fix lacks keep their previous readings.
		if(location.hasBearing()) PapagoJNI.angle=(int)location.getBearing();
		if(location.hasAltitude()) PapagoJNI.altitude=(int)location.getAltitude();
		// Metres per second times 3.6 gives km/h, truncated, e.g. 10 m/s becomes 36.
		if(location.hasSpeed()) PapagoJNI.speedkm=(int)(location.getSpeed()*3.6);
		if(location.hasAccuracy()) PapagoJNI.accuracy=(int)location.getAccuracy();
		// Every fix marks the provider AVAILABLE.
		PapagoJNI.UpdateGPSStatus(LocationProvider.AVAILABLE);
	}
	
   	public void onStatusChanged(String provider, int status, Bundle extras) {
   		PapagoJNI.UpdateGPSStatus(status);
   	}
   	public void onProviderEnabled(String provider) { }
   	public void onProviderDisabled(String provider) { }
}
