package com.google.android.gms.maps;

/**
 * Stand-in for com.google.android.gms.maps.CameraUpdate (see MapView): a move of the camera.
 */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
