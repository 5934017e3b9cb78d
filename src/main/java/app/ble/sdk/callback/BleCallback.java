/*
 * BleManager delivers these on the main thread, one event per loop turn and in order;
 * onCurrentData may be left unimplemented.
 */
package app.ble.sdk.callback;

import app.ble.protocol.CommandCode;

/**
 * Events of one tracker link.
 */
public interface BleCallback {

    /**
     * Services discovered, device information read and notifications on.
     */
    void onConnected();

    /**
     * Also sent when a link drops before onConnected was ever reported.
     */
    void onDisconnected();

    /**
     * A notification that answers no command, e.g. saved T&H records or a lock event.
     */
    default void onCurrentData(CommandCode code, byte[] value) {
    }
}
