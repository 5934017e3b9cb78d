package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a BLE temperature/humidity tracker (a device, which no test can have), built on
 * Robolectric's Bluetooth shadows. It replaces the tracker at the far end of the app's LE scan and
 * GATT link:
 * - advertise(): one advertisement (flags, service data 0xFEAB with a T&H frame 0x70, the name) to
 *   the LE scans running now, and kept for scans that start later;
 * - connecting: the app's connectGatt to this address reaches this tracker, which accepts it and
 *   serves the Device Information service (model number) and its own service: lock state (read),
 *   unlock (read: a random challenge; write: the challenge AES-encrypted with the password, checked),
 *   lock notifications, config writes (opcode 0x0A empties the saved records, answered by a
 *   notification), connectable (read), and saved T&H records, sent as notifications (two 10-byte
 *   records a packet) once their notifications are turned on while unlocked.
 * Set password (null: none), temperature, humidity, battery, name before the first advertise().
 */
public class TrackerDevice extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    private static final UUID INFO_SERVICE = uuid("180a");
    private static final UUID MODEL_NUMBER = uuid("2a24");
    private static final UUID TRACKER_SERVICE = uuid("aa00");
    private static final UUID LOCK_STATE = uuid("aa01");
    private static final UUID UNLOCK = uuid("aa02");
    private static final UUID NOTIFY_CONFIG = uuid("aa03");
    private static final UUID WRITE_CONFIG = uuid("aa04");
    private static final UUID CONNECTABLE = uuid("aa05");
    private static final UUID SAVED_HT = uuid("aa06");
    private static final UUID CLIENT_CONFIG = uuid("2902");
    private static final int SET_TH_EMPTY = 0x0A;

    public final String address;
    public String name;
    public String password;
    public float temperature = 23.5f;
    public float humidity = 45.0f;
    public int battery = 90;
    public int rssi = -60;
    // Saved records, 10 bytes each: year-2000, month, day, hour, minute, second, temperature and
    // humidity in signed/unsigned big-endian tenths
    public final List<byte[]> records = new ArrayList<>();

    private final BluetoothDevice device;
    private final BluetoothGattService infoService;
    private final BluetoothGattService trackerService;
    private final SecureRandom random = new SecureRandom();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Set<UUID> notifying = new HashSet<>();
    private byte[] challenge;
    private boolean unlocked;

    public TrackerDevice(String address, String name) {
        this.address = address;
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this);

        infoService = new BluetoothGattService(INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        infoService.addCharacteristic(characteristic(MODEL_NUMBER, BluetoothGattCharacteristic.PROPERTY_READ));
        trackerService = new BluetoothGattService(TRACKER_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int readWrite = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
        trackerService.addCharacteristic(characteristic(LOCK_STATE, BluetoothGattCharacteristic.PROPERTY_READ));
        trackerService.addCharacteristic(characteristic(UNLOCK, readWrite));
        trackerService.addCharacteristic(characteristic(NOTIFY_CONFIG, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        trackerService.addCharacteristic(characteristic(WRITE_CONFIG,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        trackerService.addCharacteristic(characteristic(CONNECTABLE, BluetoothGattCharacteristic.PROPERTY_READ));
        trackerService.addCharacteristic(characteristic(SAVED_HT, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        infoService.getCharacteristic(MODEL_NUMBER).setValue("TH-1".getBytes(StandardCharsets.US_ASCII));
        trackerService.getCharacteristic(CONNECTABLE).setValue(new byte[]{0x01});
    }

    /**
     * One advertisement: delivered to the LE scans running now and kept for scans started later.
     * Needs Bluetooth on.
     */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord()), rssi, 0);
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        for (ScanCallback callback : shadowScanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        shadowScanner.addScanResult(result);
    }

    public void addRecord(int year, int month, int day, int hour, int minute, int second, float temperature, float humidity) {
        short t = (short) Math.round(temperature * 10);
        int h = Math.round(humidity * 10);
        records.add(new byte[]{(byte) (year - 2000), (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second,
                (byte) (t >> 8), (byte) t, (byte) (h >> 8), (byte) h});
    }

    /**
     * The tracker locks itself: lock state 00 and a lock notification.
     */
    public void lock() {
        unlocked = false;
        lockState();
        notify(NOTIFY_CONFIG, new byte[]{(byte) 0xEB, 0x63, 0x00, 0x01, 0x00});
    }

    public boolean isConnected() {
        return gatt != null;
    }

    // Advertising data (flags, service data FEAB: 70, battery, 00, temperature, humidity; the
    // complete local name), zero-padded to the 62 bytes of advertising data and scan response
    private byte[] scanRecord() {
        short t = (short) Math.round(temperature * 10);
        int h = Math.round(humidity * 10);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);
        out.write(new byte[]{0x0A, 0x16, (byte) 0xAB, (byte) 0xFE, 0x70, (byte) battery, 0x00,
                (byte) (t >> 8), (byte) t, (byte) (h >> 8), (byte) h}, 0, 11);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return Arrays.copyOf(out.toByteArray(), 62);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        app = shadowGatt.getGattCallback();
        gatt = newGatt;
        shadowGatt.setGattCallback(this);
        shadowGatt.addDiscoverableService(infoService);
        shadowGatt.addDiscoverableService(trackerService);
        for (UUID notify : new UUID[]{NOTIFY_CONFIG, WRITE_CONFIG, SAVED_HT}) {
            shadowGatt.allowCharacteristicNotification(trackerService.getCharacteristic(notify));
        }
        // A new session: locked when there is a password, and a new challenge
        notifying.clear();
        unlocked = false;
        challenge = new byte[4];
        random.nextBytes(challenge);
        trackerService.getCharacteristic(UNLOCK).setValue(challenge);
        lockState();
        shadowGatt.notifyConnection(address);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            gatt = null;
            notifying.clear();
        }
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        app.onCharacteristicRead(g, characteristic, value, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();
        if (UNLOCK.equals(characteristic.getUuid())) {
            unlocked = password != null && Arrays.equals(value, encrypt(challenge, password));
            lockState();
        }
        app.onCharacteristicWrite(g, characteristic, status);
        if (WRITE_CONFIG.equals(characteristic.getUuid()) && value.length > 1 && (value[1] & 0xFF) == SET_TH_EMPTY) {
            records.clear();
            notify(WRITE_CONFIG, new byte[]{(byte) 0xEB, (byte) SET_TH_EMPTY, 0x00, 0x00});
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        UUID uuid = descriptor.getCharacteristic().getUuid();
        boolean enable = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (enable) {
            notifying.add(uuid);
        } else {
            notifying.remove(uuid);
        }
        app.onDescriptorWrite(g, descriptor, status);
        // Saved records go out once their notifications are on, to an unlocked client
        if (enable && SAVED_HT.equals(uuid) && (password == null || unlocked)) {
            for (int i = 0; i < records.size(); i += 2) {
                byte[] packet = records.get(i);
                if (i + 1 < records.size()) {
                    packet = Arrays.copyOf(packet, 20);
                    System.arraycopy(records.get(i + 1), 0, packet, 10, 10);
                }
                notify(SAVED_HT, packet);
            }
        }
    }

    private void notify(UUID uuid, byte[] value) {
        if (gatt == null || !notifying.contains(uuid)) {
            return;
        }
        BluetoothGattCharacteristic characteristic = trackerService.getCharacteristic(uuid);
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic, value);
    }

    // 00 locked, 01 unlocked, 02 no password
    private void lockState() {
        byte state = password == null ? (byte) 0x02 : unlocked ? (byte) 0x01 : (byte) 0x00;
        trackerService.getCharacteristic(LOCK_STATE).setValue(new byte[]{state});
    }

    // The challenge encrypted with AES under the password, padded to 16 bytes with 0xFF; first 16
    // bytes
    private static byte[] encrypt(byte[] data, String password) {
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 0xFF);
        byte[] pwd = password.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(pwd, 0, key, 0, Math.min(pwd.length, 16));
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Arrays.copyOf(cipher.doFinal(data), 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return characteristic;
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }
}
