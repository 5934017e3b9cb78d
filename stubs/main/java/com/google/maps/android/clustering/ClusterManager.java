package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.google.maps.android.clustering.ClusterManager (android-maps-utils), which
 * draws on the Google Maps renderer (see com.google.android.gms.maps.MapView). It keeps the items
 * and, on cluster() and when the camera comes to rest, puts one marker per item on the map
 * (the stand-in does not merge near items into cluster markers).
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();

    /**
     * The context is ignored; ClusterManager builds its default renderer from it.
     */
    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    public boolean addItem(T item) {
        return items.add(item);
    }

    /**
     * Runs at once, where ClusterManager clusters on a background task and draws later.
     */
    public void cluster() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (T item : items) {
            markers.add(map.addMarker(new MarkerOptions().position(item.getPosition())));
        }
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
