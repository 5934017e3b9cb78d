package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the fused location client of play-services-location (see LocationServices): it
 * asks android.location.LocationManager for updates from every provider but the passive one and
 * hands each location to the callback, on the given Looper (the caller's when null), until the
 * callback's updates are removed.
 */
public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> requests = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        final List<LocationListener> listeners = new ArrayList<>();
        requests.put(callback, listeners);
        final int[] delivered = {0};
        for (String provider : locationManager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                    // A request for a number of updates ends after that many, from any provider.
                    if (++delivered[0] >= request.getNumUpdates()) {
                        removeLocationUpdates(callback);
                    }
                }
            };
            listeners.add(listener);
            // Only the fastest interval is passed on, as the minimum time between updates. Each
            // provider then delivers on its own, so one moment can arrive twice. The library
            // merges its sources into one stream.
            locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, looper);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> listeners = requests.remove(callback);
        if (listeners != null) {
            for (LocationListener each : listeners) {
                locationManager.removeUpdates(each);
            }
        }
        return Tasks.forResult(null);
    }
}
