/*
 * Holds no state or behavior, and defines only a no-argument constructor.
 */
package app.scan;

public class DeviceCache {

    public DeviceCache() {
    }
}
