/*
 * Drives the background scan cycle through BLEScanBroadCastReceiver and checks what it leaves
 * behind, using Robolectric shadows of the alarm, notification and Bluetooth LE services. Each
 * test calls the shared setUp with a token and then sends the start broadcast through start, which
 * idles so the receiver's work has run before anything is asserted. The alarm that broadcast arms
 * is fired by hand to run the next cycle. The second test shows that a disabled adapter stops only
 * the current scan, not the re-arming of the alarm.
 */
package global.trackster.ble;

import static global.trackster.TestSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowNotificationManager;

import app.config.AppConfig;
import app.request.BleTrackerService;
import app.scan.CommonUtils;
import device.TrackerDevice;
import global.trackster.R;
import global.trackster.Service.BLEScanBroadCastReceiver;

/** The start broadcast arms the 5-minute alarm, posts the ongoing notification and scans; its Stop ends it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundScanTest {

    /**
     * Sends the start action to BLEScanBroadCastReceiver by explicit component, then idles; the
     * alarm, notification and scanning assertions that follow depend on that work having already
     * run.
     */
    private static void start(Application app) {
        app.sendBroadcast(new Intent(app, BLEScanBroadCastReceiver.class).setAction(AppConfig.startActionKey));
        idle();
    }

    @Test
    public void startArmsAlarmNotifiesAndScansAndStopEndsIt() throws Exception {
        setUp("token");
        new TrackerDevice("C0:00:00:00:00:07", "T7").advertise();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // Taken before the broadcast so the trigger time can be measured from it. A trigger 300000
        // ms (five minutes) later passes, with 1000 ms of tolerance for the time spent inside
        // start.
        long now = System.currentTimeMillis();
        start(app);
        // Exactly one alarm is pending after a single start broadcast.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(300000, alarm.triggerAtTime - now, 1000);
        Notification notification = notifications.getAllNotifications().get(0);
        // Bitwise check of the ongoing flag, so the notification stays posted while the background
        // scan runs.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(BleTrackerService.getInstance(app).isScanning());
        // a result that carries no scan record is passed over, and the scan goes on
        ScanResult bare = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:00:00:00:00:08"), null, -70, 0);
        // Hands the record-less result to every callback the shadow LE scanner holds, so whichever
        // callback the service registered receives it.
        for (ScanCallback callback : ((ShadowBluetoothLeScanner) Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, bare);
        }
        idle(5000);
        // After five seconds only the advertising T7 tracker is in CommonUtils.nearDevices; the
        // bare :08 result added no entry.
        assertEquals(1, CommonUtils.nearDevices.size());
        assertEquals("C0:00:00:00:00:07", CommonUtils.nearDevices.get(0).mac);

        // the alarm brings the start broadcast again: a new scan, and the alarm is armed again
        alarms.fireAlarm(alarm);
        idle();
        assertTrue(BleTrackerService.getInstance(app).isScanning());
        // Still exactly one pending alarm after the refire: the new start leaves one alarm armed,
        // not two.
        assertEquals(1, alarms.getScheduledAlarms().size());
        scanEnds();

        // Stop, as the notification's button sends it
        View shown = notifications.getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.txtStop).performClick();
        idle();
        // After Stop no alarm remains and the notification is gone, so the cycle does not start
        // again.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.getAllNotifications().size());
    }

    @Test
    public void withBluetoothOffNoScanRunsButTheNextAlarmScansOnceItIsOn() {
        setUp("token");
        // Bluetooth is off before the start broadcast. The alarm is still armed, which the later
        // get(0) relies on, but no scan begins.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        start(app);
        assertFalse(BleTrackerService.getInstance(app).isScanning());
        // Turning the adapter on between cycles is enough: the fired alarm's start broadcast
        // begins a scan with no explicit start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        assertTrue(BleTrackerService.getInstance(app).isScanning());
    }
}
