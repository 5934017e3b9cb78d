/*
 * Turns raw BLE advertisements into BeaconItem records. parse checks the hex packet for three
 * fixed layouts, identified by bytes 5–6 (AA FE, 20 FF or 10 FF). It validates the frame bounds,
 * then caches the device by address and records each distinct frame payload once. Any packet that
 * matches none of these layouts goes to parseUuidBeacon. That method reads the first service-data
 * entry. A 0000feab entry yields a cached device keyed by address. A 0000ff00 or 0000ff01 entry
 * yields a fresh, uncached item carrying major, minor, distance, proximity and battery. All cached
 * state lives in one address map, so one parser instance should see every scan for the same
 * devices.
 */
package app.scan;

import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import app.ble.gatt.BleUtils;
import app.ble.scan.BleScanResult;
import app.device.SensorData;
import app.model2.BeaconItem;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BeaconParser {
    /**
     * Address to device, shared by both parse paths, so a device keeps its accumulated frames and
     * name across packets.
     */
    private HashMap<String, BeaconItem> devicesByAddress;

    {
        devicesByAddress = new HashMap<>();
    }

    // Parses an advertisement packet into a beacon device; devices are cached by address
    public BeaconItem parse(BleScanResult result) {

        boolean isValidBeacon = false;

        byte[] data = HexUtils.hexToBytes(result.rawHex);

        // Length byte of the frame and the advertisement layout that was found
        int frameLength = 0;
        boolean eddystone = false;
        boolean ff0100 = false;
        boolean ff0110 = false;

        // Bytes 5–6 being AA FE is the little-endian 16-bit UUID 0xFEAA. Byte 7 is taken as the
        // length of the frame.
        if ( data.length > 7 && ((data[5] & 0xFF) == 0xAA) && ((data[6] & 0xFF) == 0xFE) ) {
            frameLength = data[7];
            eddystone = true;
            isValidBeacon = true;
        }

        // Byte 5 cannot equal both 0xAA and 0x20 or 0x10, so at most one of the three flags is
        // ever set. For the two FF layouts, byte 3 holds the length.
        if ( data.length > 7 && ((data[5] & 0xFF) == 0x20) && ((data[6] & 0xFF) == 0xFF) ) {
            frameLength = data[3];
            ff0100 = true;
            isValidBeacon = true;
        }

        if ( data.length > 7 && ((data[5] & 0xFF) == 0x10) && ((data[6] & 0xFF) == 0xFF) ) {
            frameLength = data[3];
            ff0110 = true;
            isValidBeacon = true;
        }

        if (isValidBeacon) {
            // The frame has to lie within the packet and be long enough for its layout
            int frameStart = eddystone ? 11 : 7;
            int frameEnd = eddystone ? frameLength + 8 : frameLength + 4;
            int minFrameBytes = ff0110 ? 11 : (eddystone ? 1 : 0);
            if (frameEnd > data.length || frameEnd - frameStart < minFrameBytes) {
                return null;
            }
        }

        BeaconItem device;

        // Packets with none of the three layouts skip the bounds check and are handled entirely by
        // parseUuidBeacon, which may return null.
        if (!isValidBeacon) {
            device = parseUuidBeacon(result);
            if (device == null) {
                return null;
            } else {
                return device;
            }

        } else {

            // A known device only gets its rssi and raw hex refreshed. Its name changes only when
            // a 10 FF frame is seen.
            if (devicesByAddress.containsKey(result.address)) {
                // Checking if device already exists

                device = devicesByAddress.get(result.address);
                device.rssi = result.rssi;

                device.rawHex = result.rawHex;

            } else {
                // Store device if not existed

                device = new BeaconItem();
                device.name = result.name;
                device.address = device.trackerId = device.mac = result.address;
                device.rssi = result.rssi;
                device.rawHex = result.rawHex;

                device.frames = new HashMap<>();

                devicesByAddress.put(result.address, device);

            }

            String payloadHex = null;

            // Frame payload
            if (ff0100 || ff0110) {

                // Payload of the FF layouts runs from byte 7 up to frameLength + 4, matching
                // frameEnd checked above.
                payloadHex = HexUtils.bytesToHex(Arrays.copyOfRange(data, 7, frameLength + 4));
            }

            if (eddystone) {

                payloadHex = HexUtils.bytesToHex(Arrays.copyOfRange(data, 11, frameLength + 8));
            }

            // A payload already recorded for this device returns it unchanged, so repeated
            // identical advertisements add nothing.
            if (device.frames.containsKey(payloadHex)) {
                return device;
            }


            BeaconItem.FrameData frame = new BeaconItem.FrameData();
            frame.data = payloadHex;

            if (ff0100)
                frame.type = 3;

            if (ff0110) {
                frame.type = 4;
                // Hex chars from 22 onward are bytes 11 and up of the payload, decoded as the
                // device name. The 11-byte minimum guarantees the start index exists, though the
                // name may be empty.
                String nameHex = payloadHex.substring(22, payloadHex.length());
                device.name = HexUtils.hexToString(nameHex);
            }

            if (eddystone) {

                // The first payload byte selects the frame kind: "00" becomes type 0, "10" type 1,
                // "20" type 2. Any other kind falls through and is stored with the type left unset
                // here.
                String frameType = payloadHex.substring(0, 2);

                if ("00".equals(frameType)) {
                    frame.type = 0;
                    device.frames.put(payloadHex, frame);
                    return device;
                }

                if ("10".equals(frameType)) {
                    frame.type = 1;
                    device.frames.put(payloadHex, frame);
                    return device;
                }

                if ("20".equals(frameType)) {
                    frame.type = 2;
                    // Type-2 frames are keyed by "20" rather than by payload, so a new differing
                    // payload replaces the previous one instead of adding an entry.
                    device.frames.put(frameType, frame);
                    return device;
                }
            }

            device.frames.put(payloadHex, frame);
        }

        return device;

    }

    public BeaconItem parseUuidBeacon(BleScanResult bleResult) {

        BeaconItem device = null;

        ScanResult scanResult = bleResult.scanResult;

        // Needs the library ScanResult with a scan record. Without it the packet cannot be a
        // service-data beacon.
        if (scanResult == null || scanResult.getScanRecord() == null) return null;

        Map<ParcelUuid,byte[]> serviceData = scanResult.getScanRecord().getServiceData();
        if (serviceData == null || serviceData.isEmpty()) {
            return null;
        }

        String uuid = null;
        String serviceHex = null;
        byte[] feabData = null;
        boolean found = false;
        int frameType = -1;
        int major = -1;
        int secondValue = -1;

        // Only the first service UUID is examined; it has to start with 0000ff00, 0000ff01 or 0000feab
        for ( ParcelUuid parcelUuid : serviceData.keySet() ) {
            uuid = parcelUuid.getUuid().toString();
            if ( !uuid.startsWith("0000ff00") && !uuid.startsWith("0000ff01") && !uuid.startsWith("0000feab") ) {
                return null;
            }

            serviceHex = HexUtils.bytesToHex(scanResult.getScanRecord().getServiceData(parcelUuid));

            if (TextUtils.isEmpty(serviceHex))
                return null;


            if (uuid.startsWith("0000feab")) {
                found = true;
                byte[] serviceBytes = serviceData.get(parcelUuid);
                feabData = serviceBytes;
                // Defaults to 4. Byte 0 then refines it: 3, 96 and 112 map to themselves, type 4
                // stays 4, and anything else, or empty data, gives -1.
                frameType = 4;

                if(serviceBytes != null && serviceBytes.length > 0){
                    int type = serviceBytes[0]&0xff;
                    if (type == 3)
                        frameType = 3;
                    else if (type == 4 && serviceBytes.length > 6) {
                        // Only a type-4 entry longer than 6 bytes carries values. Bytes 3–4 are
                        // read as the unsigned major and byte 6 as secondValue. Both otherwise
                        // stay -1.
                        major = BleUtils.readUnsignedShort(Arrays.copyOfRange(serviceBytes, 3, 5));

                        secondValue = serviceBytes[6]&0xff;
                    }
                    else if (type == 4) {
                        frameType = 4;
                    }
                    else if (type == 96)
                        frameType = 96;

                    else if (type == 112)
                        frameType = 112;

                    else
                        frameType = -1;
                } else {
                    frameType = -1;
                }
            }

            break;
        }

        if (found) {

            Log.d("IsBeaconX", bleResult.name + " is BeaconX ========");

            if (devicesByAddress.containsKey(bleResult.address)) {
                // Checking if device already exists

                device = devicesByAddress.get(bleResult.address);
                device.rssi = bleResult.rssi;

                // On a cached device, major and secondValue are overwritten only by non-negative
                // values, so a frame without them keeps the earlier ones.
                if(major >= 0)
                    device.major = major;

                if(secondValue >= 0)
                    device.secondValue = secondValue;

                device.rawHex = bleResult.rawHex;

            } else {
                // Store device if not existed
                device = new BeaconItem();

                device.name = bleResult.name;
                device.address = device.trackerId = device.mac = bleResult.address;
                device.rssi = bleResult.rssi;

                if (major < 0)
                    device.major = -1;
                else
                    device.major = major;

                if (secondValue < 0)
                    device.secondValue = -1;
                else
                    device.secondValue = secondValue;

                device.rawHex = bleResult.rawHex;

                device.frames = new HashMap<>();

                devicesByAddress.put(bleResult.address, device);

            }

            // The hex of the whole service-data entry identifies the frame. An identical entry
            // seen again returns early.
            String hexEncryptedData = BleUtils.toHex(feabData);

            if (device.frames.containsKey(hexEncryptedData)) {
                return device;
            }


            BeaconItem.FrameData frame = new BeaconItem.FrameData();
            frame.data = hexEncryptedData;

            frame.type = frameType;

            // Sensor frames are keyed "112", so only the latest reading is kept. Its hex is
            // decoded into the device's temperature and humidity.
            if (frameType == 112){
                device.frames.put(frameType+"", frame);

                SensorData sensorData = SensorReader.parseSensorData(frame.data);
                device.temperature = sensorData.temperature;
                device.humidity = sensorData.humidity;
                return device;
            }
            else if (frameType == 3 || frameType == 4) {
                device.frames.put(hexEncryptedData, frame);
                return device;
            }
            else if(frameType == 96) {
                device.frames.put(frameType+"", frame);
                return device;
            }
            else if(frameType == 2) {
                device.frames.put(frameType+"", frame);
                return device;
            }

            // Frames of type -1 also accumulate, keyed by their hex.
            device.frames.put(hexEncryptedData, frame);
            return device;
        }


        // From here only ff00/ff01 entries remain. At least 7 bytes are needed, since bytes 0, 5
        // and 6 are read.
        if (serviceHex.length() < 14)
            return null;

        int majorValue = Integer.parseInt(serviceHex.substring(0, 2),16);
        // Byte 6 packs an encryption flag in its top bit with the minor below it. Example: 0x85 is
        // 10000101, so it is encrypted, clearing the bit gives 00000101, and the minor is 5.
        String substring = serviceHex.substring(12, 14);

        String binaryString = HexUtils.hexToBinary(substring);
        String firstBit = binaryString.substring(0, 1);

        boolean isEncrypted = Integer.parseInt(firstBit)==1;

        substring = binaryString;

        // The top bit only flags encryption, the rest is the value
        if(isEncrypted)
            substring = "0"+ substring.substring(1,substring.length());

        substring = HexUtils.binaryToHex(substring);

        int minor = Integer.parseInt(substring,16);

        // Byte 5 is the tx power that, with the rssi, gives the estimated distance.
        int txPower = Integer.parseInt(serviceHex.substring(10, 12),16);
        String beaconAddress = bleResult.address;
        double distance = HexUtils.calculateDistance(bleResult.rssi, txPower);

        String proximity = "Unknown";

        // Bands: up to 0.1 is Immediate, above 0.1 up to 1 is Near, above 1 is Far. A NaN distance
        // fails every test and stays Unknown.
        if (distance <= 0.1) {
            proximity = "Immediate";
        }

        if (distance > 0.1 && distance <= 1) {
            proximity = "Near";
        }

        if (distance > 1) {
            proximity = "Far";
        }

        byte[] realData = HexUtils.hexToBytes(bleResult.rawHex);
        String rawHex= HexUtils.bytesToHex(realData);
        // The raw packet must exceed 32 bytes because byte 32 is read as the battery value.
        if (realData.length <= 32)
            return null;
        byte batHigh = realData[32];

        String mac = null;

        // Only ff01 packets of at least 50 bytes carry a MAC, taken from bytes 44–49 as uppercase
        // hex.
        if (uuid != null && uuid.startsWith("0000ff01") && realData.length >= 50) {
            byte[] macData = new byte[6];
            System.arraycopy(realData, 44,macData, 0, macData.length);
            mac = HexUtils.bytesToHex(macData);
            mac=mac.toUpperCase();
        }

        DecimalFormat df = new DecimalFormat("#0.00");
        String dist = df.format(distance);

        // This item is built anew on every packet and is never put in the address map.
        device = new BeaconItem();

        if (secondValue < 0)
            device.secondValue = -1;
        else
            device.secondValue = secondValue;

        device.name = bleResult.name;
        device.rssi = bleResult.rssi;
        device.distance = dist;
        device.proximity=proximity;
        device.battery = batHigh;
        device.major = majorValue;
        device.minor = minor;
        device.rawHex = rawHex;
        device.encrypted = isEncrypted;
        device.address=device.trackerId=device.mac=beaconAddress;
        // Overwrites the address copy assigned just above. mac stays null unless the ff01 MAC was
        // found.
        device.mac=mac;

        return device;

    }


}
