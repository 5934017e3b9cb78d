/*
 * Watches Bluetooth and network state on behalf of its subclasses. Two receivers, registered in
 * onCreate and unregistered in onDestroy, react to adapter state changes and connectivity changes.
 * They rebroadcast the new state under the "BLUETOOTH" action with an "isOn" or "isInternetOn"
 * extra, and they open the Bluetooth message screen when Bluetooth is off or the network drops.
 * Each receiver path refreshes the static isInternetConnected flag through checkInternetConnected,
 * so other code can read the last known network state.
 */
package global.trackster.Activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import sdk.ble.support.BleManager;

public class ConnectivityActivity extends BaseActivity {


    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // The network flag is refreshed on every adapter state change, not only on
                // connectivity events.
                checkInternetConnected();
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("BLE", "Bluetooth off");
                        sendBroadcast(new Intent("BLUETOOTH").putExtra("isOn", false));
                        // Only the fully-off state opens the message screen; the two turning
                        // states are only logged.
                        showBluetoothMessage();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("BLE", "Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("BLE", "Bluetooth on");
                        sendBroadcast(new Intent("BLUETOOTH").putExtra("isOn", true));
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("BLE", "Turning Bluetooth on...");
                        break;

                }
            }
        }

    };

    private void showBluetoothMessage() {
        try {
            // The static visible flag is set before the screen starts, so repeated off or
            // disconnect events do not stack several copies of it.
            if (!BluetoothMessageActivity.visible) {
                BluetoothMessageActivity.visible = true;
                Intent intent = new Intent(ConnectivityActivity.this, BluetoothMessageActivity.class);
                startActivity(intent);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Connected means an active network exists and reports CONNECTED; a null active network counts
     * as not connected. The result is also stored in the static flag.
     */
    public boolean checkInternetConnected() {
        boolean connected;



        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connec.getActiveNetworkInfo();
        if (activeNetworkInfo != null &&
                activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
            Log.d("INTERNET", "connected");
            connected = true;
        } else {
            Log.d("INTERNET", "not connected ");
            connected = false;

        }

        isInternetConnected = connected;




        return isInternetConnected;
    }

    private final BroadcastReceiver internetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts without extras are ignored, which leaves the flag and the
            // screen unchanged.
            if (intent == null || intent.getExtras() == null)
                return;

            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = manager.getActiveNetworkInfo();

            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                Log.d("INTERNET", "connected");
                checkInternetConnected();
                sendBroadcast(new Intent("BLUETOOTH").putExtra("isInternetOn", true));

            } else {
                Log.d("INTERNET", "not connected ");
                checkInternetConnected();
                showBluetoothMessage();
                sendBroadcast(new Intent("BLUETOOTH").putExtra("isInternetOn", false));

            }
        }
    };
    /**
     * Because the field is static, all instances share it and it outlives any one activity; it
     * holds whatever the latest check found.
     */
    public static boolean isInternetConnected;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        final IntentFilter internetFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(bluetoothReceiver, bluetoothFilter);
        registerReceiver(internetReceiver, internetFilter);
        // The message appears unless both checks pass. For example, with the network connected but
        // Bluetooth disabled, the test is true && false, its negation is true, and the screen
        // opens.
        if (!(checkInternetConnected() && BleManager.getInstance().isEnabled())) {
            showBluetoothMessage();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate; a receiver left registered
        // would keep a reference to the destroyed activity.
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(internetReceiver);

    }


}
