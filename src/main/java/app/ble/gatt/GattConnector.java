/*
 * Opens a GATT connection to a BluetoothDevice with the Context given at construction, passing the
 * caller's callback and autoConnect choice through unchanged.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

public class GattConnector {
    private final Context context;

    public GattConnector(Context context) {
        this.context = context;
    }

    private BluetoothGatt connectGatt(BluetoothGattCallback callback, BluetoothDevice device, boolean autoConnect) {
        // Request the LE transport where the platform lets us choose it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
        }
        return device.connectGatt(context, autoConnect, callback);
    }

    /**
     * A null device yields null at once without touching Bluetooth; otherwise the BluetoothGatt
     * from the platform call is returned, and later events arrive on the callback.
     */
    public BluetoothGatt connect(BluetoothDevice device, boolean autoConnect, BluetoothGattCallback callback) {
        if (device == null) {
            return null;
        }
        return connectGatt(callback, device, autoConnect);
    }
}
