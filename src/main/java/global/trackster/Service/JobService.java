/*
 * Turns BLE connection and command callbacks into ordered app broadcasts so that listeners can
 * react to connect, disconnect, timeout, result and finish events. The command code and the raw
 * reply bytes travel as extras.
 */
package global.trackster.Service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import sdk.ble.support.BleManager;
import app.ble.sdk.callback.BleCallback;
import app.ble.connection.CommandSender;
import app.ble.command.CommandPayload;

public class JobService extends JobIntentService implements BleCallback, CommandSender {

    public static void enqueueJob(Context context) {
        Intent intent = new Intent(context, JobService.class);
        // JobIntentService needs the same job id on every enqueue for a given class, so 1000 has
        // to stay fixed.
        enqueueWork(context, JobService.class, 1000, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

    }

    @Override
    public void onConnected() {
        // An ordered broadcast reaches receivers one at a time in priority order, and any of them
        // can abort it for the rest.
        sendOrderedBroadcast(new Intent("com.moko.beacon.ACTION_CONNECT_SUCCESS"), null);
    }

    @Override
    public void onOrderTimeout(CommandPayload cmd) {
        Intent intent = new Intent("com.moko.beacon.ACTION_RESPONSE_TIMEOUT");
        // Only the command's code is sent for a timeout; a result also carries rawData.
        intent.putExtra("EXTRA_KEY_RESPONSE_ORDER_TYPE", cmd.code);
        sendOrderedBroadcast(intent, null);
    }

    @Override
    public void onOrderResult(CommandPayload cmd) {
        Intent intent = new Intent("com.moko.beacon.ACTION_RESPONSE_SUCCESS");
        intent.putExtra("EXTRA_KEY_RESPONSE_ORDER_TYPE", cmd.code);
        intent.putExtra("EXTRA_KEY_RESPONSE_VALUE", cmd.rawData);
        sendOrderedBroadcast(intent, null);
    }

    @Override
    public void onOrderFinish() {
        sendOrderedBroadcast(new Intent("com.moko.beacon.ACTION_RESPONSE_FINISH"), null);
    }

    @Override
    public void onDisconnected() {
        sendOrderedBroadcast(new Intent("com.moko.beacon.ACTION_CONNECT_DISCONNECTED"), null);
    }

    @Override
    public void onDestroy() {
        // BleManager is a singleton that MokoService also uses, so only a link made for this
        // service is dropped.
        if (BleManager.getInstance().isConnectedFor(this))
            BleManager.getInstance().disconnect();
        super.onDestroy();
    }
}
