/*
 * Takes the device's cached last fix once, in the constructor, and keeps it for the getters.
 * canGetLocation tells whether a fix was found. The coordinate getters read that stored fix
 * directly, so they need a true result from canGetLocation first.
 */
package com.galtarex.pos2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from GPS or else from the network provider. Callers check
 * the location permission first.
 */
public class TrackGPS {
    private Location location;

    @SuppressLint("MissingPermission")
    public TrackGPS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // An enabled GPS provider with no cached fix leaves location null, so the network
                // provider is still asked.
                if (location == null && manager.isProviderEnabled(provider)) {
                    location = manager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            location = null;
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
