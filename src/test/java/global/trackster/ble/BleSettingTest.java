/*
 * Tests the BLE settings screen against a TrackerDevice that has a password and one saved
 * temperature and humidity record. Each test builds the tracker with tracker() and reaches
 * BLESettingActivity through open, which follows the user's path from the scan list. It then
 * answers the PasswordDialog with enterPassword. With the right password the link stays up and the
 * empty command clears the tracker's records, and leaving with back then drops the link. A wrong
 * password shows a toast, drops the link and leaves the record in place.
 */
package global.trackster.ble;

import static global.trackster.TestSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import device.TrackerDevice;
import global.trackster.Activity.BLESettingActivity;
import global.trackster.Activity.ScannedDeviceListingActivity;
import global.trackster.R;
import global.trackster.Service.JobService;
import global.trackster.dialog.PasswordDialog;
import sdk.ble.support.BleManager;

/** BLE settings of a password-protected beacon: connect, password, unlock or refusal, empty its saved T&H data. */
@RunWith(RobolectricTestRunner.class)
public class BleSettingTest {
    /**
     * Shared by tracker() and the connection check made through BleManager.
     */
    static final String MAC = "C0:00:00:00:00:15";

    /** The way the app gets there: main screen (it stays underneath), the scan list, a tap on the beacon. */
    private static BLESettingActivity open(TrackerDevice tracker) {
        setUp("token");
        tracker.advertise();
        main();
        scanEnds();
        // Builds the scan list, waits five seconds for the scan, and clicks row 0. That is the
        // advertised tracker, since it is the only beacon set up in these tests.
        ScannedDeviceListingActivity list = Robolectric.buildActivity(ScannedDeviceListingActivity.class).setup().get();
        idle(5000);
        ListView rows = list.findViewById(R.id.mListRegisterBeacon);
        rows.getAdapter().getView(0, null, rows).performClick();
        // Robolectric records started activities instead of launching them, so the intent from the
        // row click is fed to a newly built BLESettingActivity.
        BLESettingActivity screen = Robolectric.buildActivity(BLESettingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // the lock state is read 1 s after connecting
        idle(1000);
        return screen;
    }

    /**
     * Counts every PasswordDialog shown so far, not only the visible one, so a second prompt after
     * the password would raise the count to 2.
     */
    private static int passwordDialogs() {
        return (int) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PasswordDialog).count();
    }

    private static TrackerDevice tracker() {
        TrackerDevice tracker = new TrackerDevice(MAC, "TH-15");
        // A password makes the screen prompt with PasswordDialog once it has connected.
        tracker.password = "secret";
        // One saved record, so emptying has something to remove and the refusal test can see it
        // kept.
        tracker.addRecord(2024, 5, 1, 10, 0, 0, 21.5f, 40f);
        return tracker;
    }

    @Test
    public void rightPasswordUnlocksAndEmptiesSavedData() {
        TrackerDevice tracker = tracker();
        BLESettingActivity screen = open(tracker);
        assertEquals(1, passwordDialogs());
        enterPassword("secret");
        // unlocked: no second prompt, no refusal, still connected
        assertEquals(1, passwordDialogs());
        assertFalse(ShadowToast.showedToast("Password error"));
        assertTrue(BleManager.getInstance().isDeviceConnected(screen, MAC));
        // the app's job service ending meanwhile leaves this link alone
        Robolectric.buildService(JobService.class).create().destroy();
        idle();
        assertTrue(tracker.isConnected());

        ((ViewGroup) screen.findViewById(R.id.txt_beacon_name).getParent().getParent()).getChildAt(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(1500) must cover the empty command and its reply before the toast and the tracker's
        // records are checked.
        idle(1500);
        assertTrue(ShadowToast.showedToast("Empty success!"));
        assertTrue(tracker.records.isEmpty());

        // the unlock turned the lock notifications on: the tracker locking itself closes the screen
        tracker.lock();
        idle();
        assertTrue(ShadowToast.showedToast("Device Locked!"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backAfterTheUnlockDropsTheLink() {
        TrackerDevice tracker = tracker();
        BLESettingActivity screen = open(tracker);
        enterPassword("secret");
        click(screen.findViewById(R.id.mIvBack));
        // One second is what the disconnect is given after back before the link is checked.
        idle(1000);
        assertFalse(tracker.isConnected());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheLinkDropped() {
        TrackerDevice tracker = tracker();
        open(tracker);
        enterPassword("wrong");
        assertTrue(ShadowToast.showedToast("Password error"));
        assertFalse(tracker.isConnected());
        // The single record from tracker() is still there: a refusal empties nothing.
        assertEquals(1, tracker.records.size());
    }
}
