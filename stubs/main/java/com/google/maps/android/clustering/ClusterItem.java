package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for com.google.maps.android.clustering.ClusterItem (android-maps-utils, see
 * ClusterManager), with the members app.model.MapMarker implements.
 */
public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
