/*
 * Binds each kind of tracker data to the GATT characteristic UUID that carries it; BleManager
 * finds characteristics by getUuid and maps a notification back to its code by comparing UUIDs.
 */
package app.ble.protocol;

import java.util.UUID;

/**
 * What a command or a notification is about, with the tracker characteristic that carries it.
 */
public enum CommandCode {
    // Device Information service, Model Number String
    deviceType("00002a24-0000-1000-8000-00805f9b34fb"),
    lockState("0000aa01-0000-1000-8000-00805f9b34fb"),
    unLock("0000aa02-0000-1000-8000-00805f9b34fb"),
    notifyConfig("0000aa03-0000-1000-8000-00805f9b34fb"),
    writeConfig("0000aa04-0000-1000-8000-00805f9b34fb"),
    connectable("0000aa05-0000-1000-8000-00805f9b34fb"),
    htSavedData("0000aa06-0000-1000-8000-00805f9b34fb"),
    ;

    private final UUID uuid;

    CommandCode(String uuid) {
        // Parsed when the enum loads, so a malformed string would fail class initialisation.
        this.uuid = UUID.fromString(uuid);
    }

    public UUID getUuid() {
        return uuid;
    }
}
