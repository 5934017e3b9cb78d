/*
 * Command using the htSavedData code and SAVED_HT_NOTIFY category: getData hands back the public
 * data field, null until assigned.
 */
package app.ble.command;

import app.ble.connection.CommandSender;
import app.ble.protocol.CommandCategory;
import app.ble.protocol.CommandCode;

public class SavedHtNotifyCommand extends BleCommand {
    public byte[] data;

    public SavedHtNotifyCommand(CommandSender sender, int flags) {
        super(CommandCode.htSavedData,CommandCategory.SAVED_HT_NOTIFY, sender, flags);
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

}
