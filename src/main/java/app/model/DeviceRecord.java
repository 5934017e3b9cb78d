/*
 * Serializable holder for one device's identity, signal, battery and settings; counter starts at 0
 * and the other fields take Java defaults.
 */
package app.model;

import java.io.Serializable;

public class DeviceRecord implements Serializable {
    public int batteryLevel;
    public String mac;
    public int counter = 0;
    public String model;
    public String uuid;
    public String name;
    public int flags;
    public int rssi;
    public boolean enabled;
    public String email;
}
