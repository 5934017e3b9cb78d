/*
 * Adds two hooks over ConnectivityActivity: getDeviceController hands back the activity itself,
 * and onUserAction routes through Activity.onUserInteraction so any override of it sees these
 * actions too.
 */
package global.trackster.Activity;

/**
 * Base of the screens that work with the trackers (main, scanned device list, BLE settings). Through
 * ConnectivityActivity they watch Bluetooth and the internet and send the "BLUETOOTH" broadcasts.
 */
public class DeviceControlActivity extends ConnectivityActivity {

    /**
     * The controller that user actions on these screens are reported to, which is the activity
     * itself.
     */
    public DeviceControlActivity getDeviceController() {
        return this;
    }

    /**
     * Reports a user action the same way as any other interaction with the activity.
     */
    public void onUserAction() {
        onUserInteraction();
    }
}
