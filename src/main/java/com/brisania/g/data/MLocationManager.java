/*
 * Keeps the latest coordinates and street address in static fields that other code reads directly.
 * start() registers one shared listener on the enabled providers and seeds the fields from each
 * provider's last known fix. Every later fix goes through setLocation, which stores the
 * coordinates at once and fills in the address from a Geocoder on its own thread.
 */
package com.brisania.g.data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * The device's last known position and its address, kept current by start(). The address is
 * never null.
 */
public class MLocationManager {
	public static String address = "";
	public static double latitude = 0;
	public static double longitude = 0;

	private static LocationListener listener;

	/**
	 * Listens to every enabled location provider; later calls do nothing.
	 */
	public static synchronized void start(Context ctx) {
		// The listener doubles as the started flag, and synchronized keeps two callers from both
		// registering.
		if (listener != null)
			return;
		// The application context is kept instead of the caller's, because the listener lives as
		// long as the process.
		final Context context = ctx.getApplicationContext();
		listener = new LocationListener() {
			public void onLocationChanged(Location location) {
				setLocation(context, location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getProviders(true)) {
			Location last = lm.getLastKnownLocation(provider);
			if (last != null)
				setLocation(context, last);
			// Updates come at most every 60000 ms (1 minute) and only after 100 m of movement.
			// They are delivered on the main looper, so start() may be called from any thread.
			// Only providers enabled at this moment are subscribed.
			lm.requestLocationUpdates(provider, 60000, 100, listener, Looper.getMainLooper());
		}
	}

	/**
	 * Stores the coordinates and looks the address up on a worker thread (Geocoder blocks).
	 */
	private static void setLocation(final Context context, Location location) {
		final double lat = location.getLatitude();
		final double lon = location.getLongitude();
		latitude = lat;
		longitude = lon;
		new Thread() {
			public void run() {
				try {
					List<Address> list = new Geocoder(context).getFromLocation(lat, lon, 1);
					// An empty result or a failed lookup keeps the previous address.
					if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null)
						address = list.get(0).getAddressLine(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
