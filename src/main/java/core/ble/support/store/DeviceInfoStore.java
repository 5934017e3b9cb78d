/*
 * Process-wide cache of device information bytes by CommandCode; BleManager clears it on each
 * connect and stores the deviceType read while connecting.
 */
package core.ble.support.store;

import java.util.HashMap;
import java.util.Map;

import app.ble.protocol.CommandCode;

/**
 * Device information read from the connected tracker, by what it is.
 */
public class DeviceInfoStore {
    private static final DeviceInfoStore INSTANCE = new DeviceInfoStore();

    public final Map<CommandCode, byte[]> cache = new HashMap<>();

    public static DeviceInfoStore getInstance() {
        return INSTANCE;
    }
}
