/*
 * Write-config command with flags fixed at 3: setOpcode turns a supported opcode into a four-byte
 * packet stored in data, which getData returns.
 */
package app.ble.command;

import app.ble.connection.CommandSender;
import app.ble.protocol.BleOpcode;
import app.ble.protocol.CommandCategory;
import app.ble.protocol.CommandCode;

public class WriteConfigCommand extends BleCommand {
    public byte[] data;

    public WriteConfigCommand(CommandSender sender) {
        super(CommandCode.writeConfig, CommandCategory.WRITE_CONFIG, sender, 3);
    }


    /**
     * 保存完整的配置包
     */
    private void buildPacket(int opcode){
        this.data = new byte[] {(byte) 0xEA, (byte) opcode, 0x0, 0x0};
    }

    /**
     * Only the listed opcodes build a packet: 0xEA, then the opcode code cast to one byte, then
     * two zero bytes. Any other opcode leaves data as it was, which is null if no packet was ever
     * built.
     */
    public void setOpcode(BleOpcode opcode){
        switch (opcode) {
            case GET_DEVICE_MAC:
            case GET_CONNECTABLE:
            case GET_IBEACON_UUID:
            case GET_IBEACON_INFO:
            case SET_CLOSE:
            case GET_AXIX_PARAMS:
            case GET_TH_PERIOD:
            case GET_STORAGE_CONDITION:
            case GET_DEVICE_TIME:
            case SET_TH_EMPTY:
            case GET_TRIGGER_DATA:
                buildPacket(opcode.getCode());
                break;
        }

    }

    @Override
    public byte[] getData() {
        return this.data;
    }
}
