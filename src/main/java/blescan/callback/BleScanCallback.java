/*
 * Implemented by scan clients; BleManager drops its reference just before onScanFinished, so each
 * new scan needs the callback set again.
 */
package blescan.callback;

import app.ble.scan.BleScanResult;

/**
 * Events of one LE scan, all on the main thread; every scan ends in exactly one onScanFinished.
 */
public interface BleScanCallback {

    void onScanStarted();

    void onDeviceFound(BleScanResult device);

    void onScanFinished();
}
