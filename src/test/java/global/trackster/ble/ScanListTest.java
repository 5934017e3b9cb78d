/*
 * Tests the scanned-beacon list screen with trackers whose RSSI and temperature are set directly.
 * Each test runs setUp, advertises, builds ScannedDeviceListingActivity and idles five seconds for
 * the scan before reading the ListView's adapter. The first test checks listing, temperature
 * format, search and the tap into BLE settings. The others cover a vicinity holding only unnamed
 * beacons and a disabled adapter whose enable request is refused.
 */
package global.trackster.ble;

import static global.trackster.TestSession.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import device.TrackerDevice;
import global.trackster.Activity.BLESettingActivity;
import global.trackster.Activity.MainActivity;
import global.trackster.Activity.ScannedDeviceListingActivity;
import global.trackster.R;

/** A scan lists the named beacons nearby with their temperature, search filters them, a tap opens BLE settings. */
@RunWith(RobolectricTestRunner.class)
public class ScanListTest {
    static final String A = "C0:00:00:00:00:0A";
    static final String B = "C0:00:00:00:00:0B";

    private static TrackerDevice tracker(String mac, String name, int rssi, float temperature) {
        // RSSI and temperature are set before advertise is called, so the values are in place when
        // the tracker is scanned.
        TrackerDevice tracker = new TrackerDevice(mac, name);
        tracker.rssi = rssi;
        tracker.temperature = temperature;
        tracker.advertise();
        return tracker;
    }

    @Test
    public void scanListsNamedBeaconsSearchFiltersAndTapOpensSettings() {
        setUp("token");
        tracker(A, "Alpha", -50, 23.5f);
        tracker(B, "Beta", -70, -3.5f);
        // Empty name: this beacon is the strongest at -40, yet it must not be listed.
        tracker("C0:00:00:00:00:0C", "", -40, 20f);
        ScannedDeviceListingActivity screen = Robolectric.buildActivity(ScannedDeviceListingActivity.class).setup().get();
        idle(5000);
        ListView list = screen.findViewById(R.id.mListRegisterBeacon);
        // Two rows: the unnamed tracker is dropped, and Alpha is row 0 ahead of Beta.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Alpha", text(first, R.id.mTextViewBeaconName));
        // One decimal followed by the degree-Celsius sign U+2103; the -3.5 on the next line keeps
        // its minus.
        assertEquals("23.5\u2103", text(first, R.id.txtTemp));
        assertEquals("-3.5\u2103", text(list.getAdapter().getView(1, null, list), R.id.txtTemp));

        ((SearchView) screen.findViewById(R.id.search_beacon)).setQuery("bET", false);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(B, text(row, R.id.mTextViewBeaconMac));
        row.performClick();
        assertEquals(BLESettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The tapped beacon is also handed over through the static pendingBeacon, which must hold
        // B.
        assertEquals(B, BLESettingActivity.pendingBeacon.mac);
    }

    @Test
    public void onlyUnnamedBeaconsNearbyShowTheNoTemperatureBeaconMessage() {
        setUp("token");
        tracker("C0:00:00:00:00:0C", "", -40, 20f);
        ScannedDeviceListingActivity screen = Robolectric.buildActivity(ScannedDeviceListingActivity.class).setup().get();
        idle(5000);
        assertEquals(screen.getString(R.string.error_no_temp_ble_vicinity),
                message());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndRefusingReturnsToMain() {
        setUp("token");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<ScannedDeviceListingActivity> controller = Robolectric.buildActivity(ScannedDeviceListingActivity.class).setup();
        ShadowActivity screen = shadowOf(controller.get());
        // With the adapter off, the screen asks for Bluetooth through startActivityForResult with
        // the system enable action.
        ShadowActivity.IntentForResult ask = screen.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // Answering the request with RESULT_CANCELED sends the user to MainActivity.
        screen.receiveResult(ask.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(MainActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }
}
