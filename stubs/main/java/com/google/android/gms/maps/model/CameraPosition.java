package com.google.android.gms.maps.model;

/**
 * Stand-in for com.google.android.gms.maps.model.CameraPosition (see
 * com.google.android.gms.maps.MapView). The plain map draws nothing, so the position carries
 * nothing.
 */
public final class CameraPosition {

    public static final class Builder {

        public Builder target(LatLng location) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition();
        }
    }
}
