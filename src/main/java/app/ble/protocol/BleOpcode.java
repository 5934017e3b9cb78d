/*
 * Numbers the config operations sent in byte 1 of a writeConfig packet, and turns a reply's byte
 * back into an opcode.
 */
package app.ble.protocol;

/**
 * Config opcodes: byte 1 of a writeConfig packet (0xEA, opcode, 0x00, 0x00) and of its reply
 * (0xEB, opcode, 0x00, result).
 */
public enum BleOpcode {
    GET_DEVICE_MAC(0x01),
    GET_CONNECTABLE(0x02),
    GET_IBEACON_UUID(0x03),
    GET_IBEACON_INFO(0x04),
    SET_CLOSE(0x05),
    GET_AXIX_PARAMS(0x06),
    GET_TH_PERIOD(0x07),
    GET_STORAGE_CONDITION(0x08),
    GET_DEVICE_TIME(0x09),
    SET_TH_EMPTY(0x0A),
    GET_TRIGGER_DATA(0x0B),
    ;

    private final int code;

    BleOpcode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search of the values; a byte with no opcode, e.g. 0x0C, gives null, so callers must
     * check.
     */
    public static BleOpcode fromValue(int code) {
        for (BleOpcode opcode : values()) {
            if (opcode.code == code) {
                return opcode;
            }
        }
        return null;
    }
}
