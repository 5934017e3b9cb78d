/*
 * Base for BLE commands: subclasses fix the code and category and supply bytes through getData,
 * while the constructor copies the code and flags into a fresh CommandPayload that timeoutTask
 * later reports.
 */
package app.ble.command;

import sdk.ble.support.BleManager;
import app.ble.connection.CommandSender;
import app.ble.protocol.CommandCategory;
import app.ble.protocol.CommandCode;
import app.util.date.LogUtil;

public abstract class BleCommand {

    public int status;
    public long timeoutMs = 3000;

    /**
     * If status is not 1 and onTimeout returns true, this resets BleManager, reports the payload
     * to the sender as timed out, then has BleManager execute the sender again.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (status == 1) return;
            if (onTimeout()) {
                BleManager.getInstance().reset();
                sender.onOrderTimeout(payload);
                BleManager.getInstance().execute(sender);
            }
        }
    };

    public CommandPayload payload;
    public CommandCode commandCode;
    public CommandCategory type;
    public CommandSender sender;

    public BleCommand(CommandCode commandCode, CommandCategory type, CommandSender sender, int flags) {
        this.payload = new CommandPayload();
        this.commandCode = commandCode;
        this.type = type;
        this.sender = sender;
        payload.code = commandCode;
        payload.flags = flags;
    }

    public abstract byte[] getData();

    /**
     * Returning false here makes timeoutTask skip the reset and the re-execution.
     */
    public boolean onTimeout() {
        LogUtil.log(type.getDescription() + "超时");
        return true;
    }

}
