/*
 * Implemented by whoever queues commands on BleManager: onOrderResult carries a reply,
 * onOrderFinish marks an empty queue.
 */
package app.ble.connection;

import app.ble.command.CommandPayload;

/**
 * Owner of queued commands: hears each command's reply or timeout, and the end of the queue.
 */
public interface CommandSender {

    void onOrderTimeout(CommandPayload payload);

    void onOrderResult(CommandPayload payload);

    void onOrderFinish();
}
