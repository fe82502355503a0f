/*
 * Gives the most recent cached position from any enabled location provider, without asking for
 * fresh updates. One lazily created instance holds no state. getLastLocation takes its Context
 * from MyApp, so MyApp.onCreate must have run first.
 */
package com.zenvitor.files;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

public class GetLocationUpdates {

    private static GetLocationUpdates instance;

    public static GetLocationUpdates getInstance() {
        if (instance == null) {
            instance = new GetLocationUpdates();
        }
        return instance;
    }

    /** The newest last known location over all providers; null without permission or fix. */
    public Location getLastLocation() {
        Context context = MyApp.getInstance();
        // Either the fine or the coarse permission is enough, and null is returned only when both
        // are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only the enabled providers.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // The newer fix by timestamp wins. When two fixes have equal times, the one found
            // first is kept.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
