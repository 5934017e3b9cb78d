/*
 * Plain holder for one timestamped latitude and longitude fix of a tracked device.
 */
package app.model;

public class LocationRecord {
        public String mac;
        public String time;
        public String assetId;
        public String trackerName;
        public double latitude;
        public double longitude;
}
