/*
 * Lock state command: getData returns the public data field unchanged, null until a caller assigns
 * it.
 */
package app.ble.command;

import app.ble.connection.CommandSender;
import app.ble.protocol.CommandCategory;
import app.ble.protocol.CommandCode;

public class LockStateCommand extends BleCommand {
    public byte[] data;

    public LockStateCommand(CommandSender sender, int flags) {
        super(CommandCode.lockState,CommandCategory.LOCK_STATE, sender, flags);
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

}
