package app.model2;

public class DeviceAddress {
    public String time;
    public String temperature;
    /**
     * Only the time and the temperature are stored; the humidity argument is not kept.
     */
    public DeviceAddress(String time, String temperature,String humidity){
        this.time=time;
        this.temperature=temperature;
    }
}
