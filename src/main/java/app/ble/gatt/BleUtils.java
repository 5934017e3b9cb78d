/*
 * Static helpers for BLE data: naming GATT characteristic property bits, reading big-endian 16-bit
 * values, hex-encoding bytes, AES-encrypting data and building number formats with a dot
 * separator. describeProperties passes flags to joinNames, which falls back to splitFlags when the
 * value is not one known property.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class BleUtils {
    private static HashMap<Integer, String> propertyNames = new HashMap<>();

    static {
        propertyNames.put(BluetoothGattCharacteristic.PROPERTY_BROADCAST, "BROADCAST");
        propertyNames.put(BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS, "EXTENDED_PROPS");
        propertyNames.put(BluetoothGattCharacteristic.PROPERTY_INDICATE, "INDICATE");
        propertyNames.put(BluetoothGattCharacteristic.PROPERTY_NOTIFY, "NOTIFY");
        propertyNames.put(BluetoothGattCharacteristic.PROPERTY_READ, "READ");
        propertyNames.put(BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE, "SIGNED_WRITE");
        propertyNames.put(BluetoothGattCharacteristic.PROPERTY_WRITE, "WRITE");
        propertyNames.put(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, "WRITE_NO_RESPONSE");
    }

    public static String describeProperties(int propertyFlags) {
        return joinNames(propertyNames, propertyFlags);
    }

    /**
     * An exact match wins. Otherwise each set bit is looked up in ascending order and the names
     * are joined with |, so 0x12 (READ 0x02 plus NOTIFY 0x10) gives READ|NOTIFY, and 0 gives an
     * empty string.
     */
    private static String joinNames(HashMap<Integer,String> names, int flags) {
        String simpleName = names.get(flags);
        if (TextUtils.isEmpty(simpleName)) {
            List<Integer> flagItems = splitFlags(flags);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < flagItems.size(); i++) {
                sb.append(names.get(flagItems.get(i)));
                if (i < flagItems.size() - 1) {
                    sb.append("|");
                }
            }
            return sb.toString();
        }
        return simpleName;
    }

    /**
     * Forces '.' as the decimal separator, so the pattern 0.00 formats 1.5 as 1.50 even in a comma
     * locale; the other symbols still follow the default locale.
     */
    public static DecimalFormat newDecimalFormat(String format) {
        DecimalFormat decimalFormat = new DecimalFormat(format);
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return decimalFormat;
    }

    /**
     * Reads the first two bytes big-endian as a signed value, so {0xFF, 0xFE} gives -2; extra
     * bytes are ignored, and fewer than two bytes throw.
     */
    public static short readShort(byte[] bytes) {
        return (short) (((bytes[0] & 0x00FF) << 8) | (bytes[1] & 0x00FF));
    }

    /**
     * Reads the same two bytes without sign extension, so {0xFF, 0xFE} gives 65534.
     */
    public static int readUnsignedShort(byte[] bytes) {
        return (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
    }

    /**
     * On any exception, such as an unsupported key length, prints the trace and returns null;
     * otherwise returns only the first 16 bytes of the ciphertext.
     */
    public static byte[] aesEncrypt(byte[] data, byte[] keyBuff) {
        try {
            SecretKey key = new SecretKeySpec(keyBuff, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(data);
            // 取前16位
            result = Arrays.copyOf(result, 16);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes two lowercase hex digits per byte, zero-padded, so {0x0A, 0xFF} gives 0aff; null or
     * empty input returns null.
     */
    public static String toHex(byte[] data) {
        if (data != null && data.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                String s = Integer.toHexString(data[i] & 0xFF);
                if (s.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(s);
            }
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * Collects set bits lowest first; bit 31 never qualifies because its masked value is negative.
     */
    private static List<Integer> splitFlags(int flags) {
        List<Integer> flagsList = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            int f = 1 << i;
            if ((flags & f) > 0) {
                flagsList.add(f);
            }
        }

        return flagsList;
    }

}
