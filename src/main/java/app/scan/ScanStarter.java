/*
 * Points BleManager at the callback and starts a scan; if one already runs, the new callback
 * replaces scanCallback and hears that scan's onScanFinished.
 */
package app.scan;

import blescan.callback.BleScanCallback;
import sdk.ble.support.BleManager;

public class ScanStarter {

    /**
     * Starts one LE scan for the callback. A later BleManager.startScan() adds no second scan.
     */
    public static void start(BleScanCallback callback) {
        BleManager.getInstance().scanCallback = callback;
        BleManager.getInstance().startScan();
    }
}
