package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for com.google.android.gms.maps.model.MapStyleOptions (see
 * com.google.android.gms.maps.MapView): a style read from a raw resource, which the plain map
 * does not draw.
 */
public final class MapStyleOptions {

    private MapStyleOptions() {
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        // The resource is opened and closed unread. The library keeps the style's JSON text.
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            return new MapStyleOptions();
        } catch (IOException e) {
            throw new Resources.NotFoundException("Failed to read resource " + resourceId + ": " + e);
        }
    }
}
