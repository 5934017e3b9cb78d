package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (see MapView).
 */
public final class CameraUpdateFactory {

    /**
     * The position is ignored here, while in the Maps SDK the update moves the camera to it.
     */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate();
    }
}
