package com.google.android.gms.location;

/**
 * Stand-in for com.google.android.gms.location.LocationSettingsRequest (see LocationServices).
 * The stand-in check looks only at the device settings, so the request carries nothing.
 */
public final class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
