/*
 * Command using the notifyConfig code and OPEN_NOTIFY category: getData hands back the public data
 * field, null until assigned.
 */
package app.ble.command;

import app.ble.connection.CommandSender;
import app.ble.protocol.CommandCategory;
import app.ble.protocol.CommandCode;

public class OpenNotifyCommand extends BleCommand {
    public byte[] data;

    public OpenNotifyCommand(CommandSender sender, int flags) {
        super(CommandCode.notifyConfig,CommandCategory.OPEN_NOTIFY, sender, flags);
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

}
