/*
 * Holds one tracker's identity, signal, advertisement fields, sensor strings and last location;
 * BY_RSSI and BY_NAME order lists of them.
 */
package app.model2;

import app.model.LocationRecord;

import java.util.Comparator;
import java.util.Map;

/**
 * One tracker, either parsed from its advertisement or read from the server's lists. trackerId,
 * mac and address all hold the tracker's MAC, which is the server's tracker_id_number.
 */
public class BeaconItem {
    public String name;
    public String displayName;
    public String trackerId;
    public String mac;
    public String address;
    public int rssi;
    public String rawHex;
    /**
     * Decoded frames of the advertisement, one per key; null until assigned.
     */
    public Map<String, FrameData> frames;
    public int major;
    public int minor;
    public int secondValue;
    public String temperature;
    public String humidity;
    public String distance;
    public String proximity;
    /**
     * A signed byte, so a value above 127 reads as negative unless masked with 0xFF.
     */
    public byte battery;
    public boolean encrypted;
    public int connectState;
    public LocationRecord locationRecord;
    /**
     * Package-private; outside the package only setSelected writes selected, and registered has a
     * getter but no setter here.
     */
    boolean selected;
    boolean registered;

    /**
     * Strongest signal first, e.g. -50 sorts before -70.
     */
    public static final Comparator<BeaconItem> BY_RSSI = new Comparator<BeaconItem>() {
        @Override
        public int compare(BeaconItem s1, BeaconItem s2) {
            // Swapping the arguments gives descending order; Integer.compare avoids the overflow
            // that subtracting could cause.
            return Integer.compare(s2.rssi, s1.rssi);
        }
    };

    public static final Comparator<BeaconItem> BY_NAME = new Comparator<BeaconItem>() {
        @Override
        public int compare(BeaconItem s1, BeaconItem s2) {
            // String.valueOf turns a null name into "null", so a nameless item sorts as if named
            // that, e.g. between "Nova" and "Omega".
            return String.valueOf(s1.name).compareToIgnoreCase(String.valueOf(s2.name));
        }
    };

    public String getName() {
        return name;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    /**
     * The key a map screen is opened with: the tracker id its asset is linked to.
     */
    public String getAssetId() {
        // The same value getTrackerId returns.
        return trackerId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isRegistered() {
        return registered;
    }

    public static class FrameData {
        public String data;
        public int type;
    }
}
