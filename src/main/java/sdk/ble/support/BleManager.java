/*
 * connect opens a link and walks a fixed setup chain: service discovery, a read of the deviceType
 * characteristic into DeviceInfoStore, then enabling writeConfig notifications, after which the
 * link is marked connected and onConnected is sent. sendCommands queues commands that run one at a
 * time: execute sends the head and arms its timeout, the matching GATT callback found by isAwaited
 * calls complete, and complete reports the reply and calls execute again. All app callbacks pass
 * through emit's ordered queue. A scan runs while nordicCallback is set and ends through stopScan,
 * by timer, by failure or at once when Bluetooth is off.
 */
package sdk.ble.support;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

import app.ble.command.BleCommand;
import app.ble.connection.CommandSender;
import app.ble.gatt.BleUtils;
import app.ble.gatt.GattConnector;
import app.ble.protocol.CommandCode;
import app.ble.scan.BleScanResult;
import app.ble.sdk.callback.BleCallback;
import blescan.callback.BleScanCallback;
import core.ble.support.store.DeviceInfoStore;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * The app's Bluetooth engine: adapter state, the GATT link to one tracker with its command queue,
 * and the LE scan. GATT callbacks come on a binder thread and are handed to the main thread, where
 * all of this state lives.
 */
public class BleManager {
    /**
     * Standard Client Characteristic Configuration descriptor; writing it switches a
     * characteristic's notifications on or off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // A scan stops by itself after this long
    private static final long SCAN_PERIOD = 5000;

    private static BleManager instance;

    /**
     * Main-looper handler set in init; everything that posts or cancels, closeGatt included, needs
     * init to have run.
     */
    private Handler handler;
    private GattConnector gattConnector;
    /**
     * The current link or null; GATT callbacks from any other BluetoothGatt, such as one already
     * closed, are dropped by comparing against it.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Kept after a disconnect; isConnectedFor tests it by identity, so it stays true for the last
     * callback passed to connect.
     */
    private BleCallback bleCallback;
    // Set once the device information is read and notifications are on
    private boolean connected;
    private final LinkedList<BleCommand> commands = new LinkedList<>();
    /**
     * Command in flight or null; while it is set, execute sends nothing, so at most one command is
     * outstanding.
     */
    private BleCommand current;
    // Callbacks to the app go out one per turn of the main loop, in order, so that the broadcast
    // each one sends is delivered before the next is sent
    private final LinkedList<Runnable> events = new LinkedList<>();

    public BleScanCallback scanCallback;
    /**
     * Non-null exactly while a scan runs: startScan refuses a second scan and stopScan does
     * nothing without it.
     */
    private ScanCallback nordicCallback;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Assigned before the closeGatt call below, which cancels timeouts through it.
        handler = new Handler(Looper.getMainLooper());
        gattConnector = new GattConnector(context.getApplicationContext());
        // A new start of the app begins with no link and no scan
        closeGatt();
        events.clear();
        scanCallback = null;
        nordicCallback = null;
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    public void connect(Context context, String mac, BleCallback callback) {
        closeGatt();
        bleCallback = callback;
        // Cleared so information read from the previous tracker is not taken for this one's.
        DeviceInfoStore.getInstance().cache.clear();
        // getRemoteDevice throws IllegalArgumentException for a malformed address; closeGatt has
        // already run by then, so the old link is gone either way.
        bluetoothGatt = gattConnector.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), false, gattCallback);
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            // Only asks the link to drop; closing and onDisconnected follow in
            // onConnectionStateChange.
            bluetoothGatt.disconnect();
        }
    }

    public boolean isConnectedFor(BleCallback callback) {
        return bleCallback == callback;
    }

    public boolean isDeviceConnected(Context context, String mac) {
        // connected is true only while bluetoothGatt is set, since closeGatt clears both; the
        // address compare ignores case.
        return connected && bluetoothGatt.getDevice().getAddress().equalsIgnoreCase(mac);
    }

    public void sendCommands(BleCommand... orders) {
        // A batch joins any commands still waiting, and execute starts it only if nothing is in
        // flight, so batches run in the order they were sent.
        commands.addAll(Arrays.asList(orders));
        execute(orders[0].sender);
    }

    /**
     * Forgets the command in flight (it timed out).
     */
    public void reset() {
        // Cancels nothing and sends nothing; the queue moves on only when execute is called again.
        current = null;
    }

    /**
     * Sends the next queued command, unless one is in flight; with none left, the sender hears
     * onOrderFinish.
     */
    public void execute(CommandSender sender) {
        if (current != null) {
            return;
        }
        current = commands.poll();
        if (current == null) {
            // onOrderFinish goes to the sender passed in; after complete that is the sender of the
            // command just finished.
            emit(sender::onOrderFinish);
            return;
        }
        current.status = 0;
        // Armed before any GATT call, so a command that cannot be sent, or whose call returns
        // false, still has its timeout pending.
        handler.postDelayed(current.timeoutTask, current.timeoutMs);
        // Without a link or the characteristic the command only times out
        BluetoothGattCharacteristic characteristic = connected ? findCharacteristic(current.commandCode) : null;
        if (characteristic == null) {
            return;
        }
        // The command's flags say how it is sent and answered
        switch (current.payload.flags) {
            // Flag 0 is answered in onCharacteristicRead, 1 in onCharacteristicWrite, 2 and 4 in
            // onDescriptorWrite and 3 in onCharacteristicChanged; any other value sends nothing.
            case 0:
                bluetoothGatt.readCharacteristic(characteristic);
                break;
            case 1:
                write(characteristic, current.getData(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                break;
            case 2:
                // The result of setNotification is not checked, so a refused switch leaves the
                // command waiting for its timeout.
                setNotification(characteristic, true);
                break;
            case 3:
                // Answered by a notification of the same characteristic
                write(characteristic, current.getData(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                break;
            case 4:
                setNotification(characteristic, false);
                break;
        }
    }

    public void startScan() {
        // Captured once, so results keep going to this callback even if scanCallback is replaced
        // while the scan runs.
        final BleScanCallback callback = scanCallback;
        // Nothing to scan for, or the scan runs already
        if (callback == null || nordicCallback != null) {
            return;
        }
        // Set before the scanner starts, so onScanResult's identity check passes and startScan's
        // guard sees a running scan.
        nordicCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results still on their way when the scan ended are dropped
                if (nordicCallback != this) {
                    return;
                }
                ScanRecord record = result.getScanRecord();
                BleScanResult device = new BleScanResult();
                device.name = record == null ? null : record.getDeviceName();
                device.address = result.getDevice().getAddress();
                device.rssi = result.getRssi();
                device.rawHex = record == null ? "" : BleUtils.toHex(record.getBytes());
                device.scanResult = result;
                callback.onDeviceFound(device);
            }

            @Override
            public void onScanFailed(int errorCode) {
                // Ends the scan early; stopScan also cancels the timer, so onScanFinished still
                // comes once.
                stopScan();
            }
        };
        // Sent before the scanner starts, so it precedes every result and the finish.
        callback.onScanStarted();
        // With Bluetooth off or no scanner the scan ends at once
        long period = 0;
        try {
            if (isEnabled()) {
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                // No filters, so every advertisement nearby is reported; passing handler brings
                // results onto the main thread.
                BluetoothLeScannerCompat.getScanner().startScan(null, settings, nordicCallback, handler);
                period = SCAN_PERIOD;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted even when period is 0, so with Bluetooth off onScanFinished follows on a later
        // loop turn rather than inside startScan.
        handler.postDelayed(stopScanTask, period);
    }

    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private void stopScan() {
        // Makes any second stop a no-op.
        if (nordicCallback == null) {
            return;
        }
        // Cancelled so a timer left from an early stop cannot end a later scan early.
        handler.removeCallbacks(stopScanTask);
        try {
            BluetoothLeScannerCompat.getScanner().stopScan(nordicCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both fields are cleared before onScanFinished runs, so the callback may set scanCallback
        // and call startScan to begin a fresh scan.
        BleScanCallback callback = scanCallback;
        nordicCallback = null;
        scanCallback = null;
        callback.onScanFinished();
    }

    private BluetoothGattCharacteristic findCharacteristic(CommandCode code) {
        // The first service holding the UUID wins; null when none does, including before
        // discovery.
        for (BluetoothGattService service : bluetoothGatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(code.getUuid());
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    private void write(BluetoothGattCharacteristic characteristic, byte[] data, int writeType) {
        characteristic.setWriteType(writeType);
        characteristic.setValue(data);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    private boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // The local enable comes first, then the descriptor write; only that write brings
        // onDescriptorWrite, so false means no callback will come.
        if (descriptor == null || !bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Last step of connecting: notifications of writeConfig, which answer config writes.
     */
    private void enableNotifications() {
        BluetoothGattCharacteristic characteristic = findCharacteristic(CommandCode.writeConfig);
        // With nothing to wait for, the link is declared ready at once rather than left hanging.
        if (characteristic == null || !setNotification(characteristic, true)) {
            onLinkReady();
        }
    }

    private void onLinkReady() {
        connected = true;
        // The method reference binds bleCallback now, so a connect made before delivery does not
        // redirect the event.
        emit(bleCallback::onConnected);
    }

    /**
     * Ends the command in flight; a reply value goes to its sender. Then the queue moves on.
     */
    private void complete(byte[] value) {
        // Kept in a local because current must be null before execute, which would otherwise send
        // nothing.
        BleCommand command = current;
        command.status = 1;
        handler.removeCallbacks(command.timeoutTask);
        current = null;
        // Descriptor writes pass null: no onOrderResult, only the queue moves.
        if (value != null) {
            command.payload.rawData = value;
            // Emitted before execute, so this result reaches the sender ahead of the next
            // command's result or the final onOrderFinish.
            emit(() -> command.sender.onOrderResult(command.payload));
        }
        execute(command.sender);
    }

    private void emit(Runnable event) {
        events.add(event);
        // Posting only when the queue was empty keeps a single dispatchEvent scheduled; later
        // events wait for it.
        if (events.size() == 1) {
            handler.post(dispatchEvent);
        }
    }

    private final Runnable dispatchEvent = new Runnable() {
        @Override
        public void run() {
            // The event is removed only after running, so an emit from inside it sees size 2 and
            // posts no second dispatcher; the repost below delivers it on the next turn.
            events.peek().run();
            events.poll();
            if (!events.isEmpty()) {
                handler.post(this);
            }
        }
    };

    private boolean isAwaited(BluetoothGattCharacteristic characteristic, int flags) {
        // Both the kind of answer and the characteristic must match, e.g. a flag-1 write to
        // writeConfig is not ended by a writeConfig notification.
        return current != null && current.payload.flags == flags
                && current.commandCode.getUuid().equals(characteristic.getUuid());
    }

    private void closeGatt() {
        // The dropped command's timeout is cancelled so it does not run after the link is gone.
        if (current != null) {
            handler.removeCallbacks(current.timeoutTask);
        }
        current = null;
        commands.clear();
        connected = false;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Runs for any drop, including one before onConnected; closeGatt comes
                        // first, so the app hears of it with the link already cleared.
                        closeGatt();
                        emit(bleCallback::onDisconnected);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt) {
                        return;
                    }
                    // Device information first
                    BluetoothGattCharacteristic characteristic = findCharacteristic(CommandCode.deviceType);
                    // A missing deviceType characteristic, or a read the stack refuses, skips
                    // straight to the next step.
                    if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
                        enableNotifications();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            // Copied on the binder thread before posting, since write() can set a new value on the
            // same characteristic object before the posted step runs.
            final byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt) {
                        return;
                    }
                    // Before the link is ready the only read is the deviceType one; after that,
                    // only an awaited flag-0 command takes the value.
                    if (!connected) {
                        DeviceInfoStore.getInstance().cache.put(CommandCode.deviceType, value);
                        enableNotifications();
                    } else if (isAwaited(characteristic, 0)) {
                        complete(value);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            final byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == bluetoothGatt && isAwaited(characteristic, 1)) {
                        complete(value);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt) {
                        return;
                    }
                    if (!connected) {
                        onLinkReady();
                    } else if (isAwaited(descriptor.getCharacteristic(), 2) || isAwaited(descriptor.getCharacteristic(), 4)) {
                        complete(null);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt) {
                        return;
                    }
                    // A flag-3 command's answer goes to its sender, not to onCurrentData.
                    if (isAwaited(characteristic, 3)) {
                        complete(value);
                        return;
                    }
                    // Otherwise the notification goes to the app under its matching code; the
                    // UUIDs are distinct, so at most one event is emitted.
                    for (CommandCode code : CommandCode.values()) {
                        if (code.getUuid().equals(characteristic.getUuid())) {
                            // Captured now so a later connect with another callback does not
                            // receive this link's data.
                            final BleCallback callback = bleCallback;
                            emit(() -> callback.onCurrentData(code, value));
                        }
                    }
                }
            });
        }
    };
}
