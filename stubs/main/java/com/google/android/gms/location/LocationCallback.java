package com.google.android.gms.location;

/**
 * Stand-in for com.google.android.gms.location.LocationCallback (see LocationServices).
 */
public abstract class LocationCallback {

    /**
     * The library class also has onLocationAvailability, which nothing here declares or calls.
     */
    public void onLocationResult(LocationResult result) {
    }
}
