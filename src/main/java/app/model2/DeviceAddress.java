package app.model2;

public class DeviceAddress {
    public String address;
    public String name;
    /**
     * Only address and name are stored; the rssi argument is not kept.
     */
    public DeviceAddress(String address, String name,String rssi){
        this.address=address;
        this.name=name;
    }
}
