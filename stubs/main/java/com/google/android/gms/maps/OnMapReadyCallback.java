package com.google.android.gms.maps;

/**
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (see MapView).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
