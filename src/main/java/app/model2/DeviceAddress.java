package app.model2;

public class DeviceAddress {
    public String address;
    public String name;
    /**
     * Only address and name are stored; the humidity argument is not kept.
     */
    public DeviceAddress(String address, String name,String humidity){
        this.address=address;
        this.name=name;
    }
}
