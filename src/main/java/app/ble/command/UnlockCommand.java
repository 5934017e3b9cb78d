/*
 * Unlock command whose bytes are set through setData or the public field: getData returns that
 * same array reference, or null if it was never set.
 */
package app.ble.command;

import app.ble.connection.CommandSender;
import app.ble.protocol.CommandCategory;
import app.ble.protocol.CommandCode;

public class UnlockCommand extends BleCommand {
    public byte[] data;

    public UnlockCommand(CommandSender sender, int flags) {
        super(CommandCode.unLock,CommandCategory.UNLOCK, sender, flags);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getData() {
        return data;
    }

}
