/*
 * Cluster item for Google Maps clustering that keeps its coordinates as strings along with a
 * label; the clusterer reads getPosition, getTitle and getSnippet, where the title is the label
 * and the snippet is always empty.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapMarker implements ClusterItem {
    private String latitude;
    private String longitude;
    private String label;
    private Object payload;

    public void setIndex(int index) {

    }

    public String getLabel() {
        return label;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }


    public void setLabel(String label) {
        this.label = label;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getTitle() {
        return this.getLabel();
    }

    /**
     * Parses both strings on every call, so a non-numeric value throws NumberFormatException and
     * an unset one throws NullPointerException.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
    }

    @Override
    public String getSnippet() {
        return "";
    }
}
