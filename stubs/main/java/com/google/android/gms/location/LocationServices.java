package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for com.google.android.gms.location.LocationServices (play-services-location), which
 * needs the Google Play services app. Its clients hand on to android.location.LocationManager.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
