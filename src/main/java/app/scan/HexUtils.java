/*
 * Hex, binary and text conversions for advertisement and packet bytes, plus an RSSI-to-distance
 * estimate; all static and stateless.
 */
package app.scan;

import java.nio.charset.StandardCharsets;

public class HexUtils {

    /**
     * Two hex characters per byte, e.g. "0aff" gives {0x0a, (byte) 0xff}.
     */
    public static byte[] hexToBytes(String hex) {
        // The length is halved and floored, so an odd trailing character is dropped, e.g. "abc"
        // gives {0xab}; a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Lower case, two characters per byte. Null gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Masking gives an int from 0 to 255, so (byte) 0xff prints as "ff" instead of a
                // sign-extended value.
                stringBuilder.append(String.format("%02x", b & 0xFF));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Reads the bytes as UTF-8 text, e.g. "4d4b" gives "MK".
     */
    public static String hexToString(String hex) {
        return new String(hexToBytes(hex), StandardCharsets.UTF_8);
    }

    /**
     * Eight binary digits for one hex byte, e.g. "85" gives "10000101".
     */
    public static String hexToBinary(String hex) {
        String binary = Integer.toBinaryString(Integer.parseInt(hex, 16));
        // Pads only short results; input above one byte keeps its length, e.g. "1ff" gives nine
        // digits.
        while (binary.length() < 8) {
            binary = "0" + binary;
        }
        return binary;
    }

    /**
     * e.g. "00000101" gives "5".
     */
    public static String binaryToHex(String binary) {
        // The result is not padded, so "00001010" gives "a", not "0a".
        return Integer.toHexString(Integer.parseInt(binary, 2));
    }

    /**
     * Distance in metres from the received signal and the advertised transmit power; -1 when the
     * signal is unknown (0).
     */
    public static double calculateDistance(int rssi, int txPower) {
        if (rssi == 0) {
            return -1.0;
        }
        // Both values are normally negative dBm, so the ratio is positive; e.g. rssi -50 with
        // txPower -59 gives 0.847, below 1, so 0.847^10 ≈ 0.19 m.
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        // At ratio 1, i.e. rssi equal to txPower, this gives 0.89976 + 0.111 ≈ 1.01 m.
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }
}
