/*
 * Connectable command: getData returns the public data field as stored, so it is null until a
 * caller assigns it.
 */
package app.ble.command;

import app.ble.connection.CommandSender;
import app.ble.protocol.CommandCategory;
import app.ble.protocol.CommandCode;

public class ConnectableCommand extends BleCommand {
    public byte[] data;

    public ConnectableCommand(CommandSender sender, int flags) {
        super(CommandCode.connectable, CommandCategory.CONNECTABLE, sender, flags);
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

}
