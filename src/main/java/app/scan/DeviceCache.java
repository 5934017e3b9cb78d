package app.scan;

import java.util.HashMap;

/**
 * Has no fields, so no instance carries any state.
 */
public class DeviceCache {

    public DeviceCache() {
        // The created map is not kept
        new HashMap<>();
    }
}
