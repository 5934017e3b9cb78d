package com.google.android.gms.maps.model;

/**
 * Stand-in for com.google.android.gms.maps.model.LatLng (see com.google.android.gms.maps.MapView).
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Values are kept as given and compared by identity. The library clamps latitude to -90..90,
     * wraps longitude into -180..180, and compares by value.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
