/*
 * Plain holder that BleManager fills for each advertisement and passes to onDeviceFound.
 */
package app.ble.scan;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * One advertisement seen by a scan.
 */
public class BleScanResult {
    public String name;
    public String address;
    public int rssi;
    // Hex of the whole scan record
    public String rawHex;
    public ScanResult scanResult;
}
