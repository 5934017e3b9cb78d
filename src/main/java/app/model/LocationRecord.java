package app.model;

public class LocationRecord {
        public String mac;
        public String uuid;
        public String name;
        public String type;
        public double latitude;
        public double longitude;
}
