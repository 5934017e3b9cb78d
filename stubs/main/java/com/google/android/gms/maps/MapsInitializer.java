package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for com.google.android.gms.maps.MapsInitializer (see MapView): there is nothing to
 * load, so it reports success (ConnectionResult.SUCCESS).
 */
public final class MapsInitializer {

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
