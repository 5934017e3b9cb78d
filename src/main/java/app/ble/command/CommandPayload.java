/*
 * Serializable holder of a command's code, flags and raw bytes.
 */
package app.ble.command;

import app.ble.protocol.CommandCode;

import java.io.Serializable;

public class CommandPayload implements Serializable {
    public CommandCode code;
    public byte[] rawData;
    public int flags;
}
