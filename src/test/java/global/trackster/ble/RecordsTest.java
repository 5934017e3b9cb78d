/*
 * Exercises the record sync that starts from Home's Sync button on a tracker linked to asset A-16,
 * against the server provided by TestSession.WithServer. syncFromHome signs in, links the asset,
 * posts one 10:00 location for DAY and taps Sync. tracker builds a device holding four records of
 * DAY, at 09:00, 10:00, 10:10 and 10:20. The main test checks the listing, an upload of only the
 * records after the server's 10:00 entry, emptying, and the two closing dialogs in order. The
 * other tests cover a tracker that stops accepting connections and one that must be unlocked with
 * a password first.
 */
package global.trackster.ble;

import static global.trackster.TestSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import device.TrackerDevice;
import global.trackster.Activity.MainActivity;
import global.trackster.Activity.UploadedRecordsListActivity;
import global.trackster.R;
import global.trackster.TestSession;
import server.TrackerServer;

/** Syncing a linked tracker from Home reads its saved records over BLE into a list, uploads the ones the server misses, empties them. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends TestSession.WithServer {
    static final String MAC = "C0:00:00:00:00:16";
    /**
     * Yesterday as yyyy-MM-dd (LocalDate.toString). The posted location and the saved records both
     * use it, so their times line up on the same past day.
     */
    static final String DAY = LocalDate.now().minusDays(1).toString();

    /** The server holds asset A-16 linked to the tracker, with its 10:00 record; Home lists it and its Sync is tapped. */
    private static MainActivity syncFromHome(TrackerDevice device) throws Exception {
        signIn();
        linked("A-16", MAC, "T16");
        // Puts the tracker's 10:00 entry on the server for DAY. Only the saved records after that
        // time are then expected in the upload.
        post("tracker/locations", "{\"tracker_ids\":[{\"tracker_id_number\":\"" + MAC + "\",\"tracker_name\":\"T16\",\"GPS\":[{\"Lat\":1,\"Long\":1,\"Time\":\""
                + DAY + " 10:00:00\"}]}]}");
        device.advertise();
        MainActivity main = main();
        // Taps Sync on the first listed row, which is A-16, the only linked asset.
        firstRow(listed(main)).findViewById(R.id.btnSync).performClick();
        // connect; the lock state is read 1 s later
        idle(1000);
        return main;
    }

    private static TrackerDevice tracker(String password) {
        TrackerDevice device = new TrackerDevice(MAC, "T16");
        device.password = password;
        LocalDate day = LocalDate.parse(DAY);
        // Each triple is hour, minute and temperature; seconds are 0 and humidity is 40 for all
        // four. The -3.5 entry checks that a negative value survives listing and upload.
        for (float[] saved : new float[][]{{9, 0, 20f}, {10, 0, 21f}, {10, 10, 22.5f}, {10, 20, -3.5f}}) {
            device.addRecord(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), (int) saved[0], (int) saved[1], 0, saved[2], 40f);
        }
        return device;
    }

    @Test
    public void recordsAreReadListedUploadedWhereMissingAndEmptied() throws Exception {
        TrackerDevice device = tracker(null);
        MainActivity main = syncFromHome(device);
        // no password: the records screen opens
        UploadedRecordsListActivity screen = Robolectric.buildActivity(UploadedRecordsListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        View root = screen.getWindow().getDecorView();
        assertEquals("A-16", text(root, R.id.txtAssetName));
        RecyclerView list = layout(screen.findViewById(R.id.rv_uploaded_list));
        // All four saved records are listed, not only the ones the server lacks, and the fourth
        // row is the 10:20 record, so rows follow time order.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(DAY + " 10:20:00", text(list.getChildAt(3), R.id.txtDate));

        // sync toggles off
        screen.findViewById(R.id.ll_sync_progress).performClick();
        idle();
        // Toggled off, the sync label returns to the scan string and the progress spinner is gone.
        assertEquals(screen.getString(R.string.scan), text(root, R.id.txtSync));
        assertEquals(View.GONE, screen.findViewById(R.id.progressSync).getVisibility());

        // upload: only the records in the server's gap after 10:00 go
        int before = TrackerServer.records().size();
        ((ViewGroup) screen.findViewById(R.id.ll_delete).getParent()).getChildAt(2).performClick();
        String done = screen.getString(R.string.records_uploaded_msg);
        // Polls until the latest alert carries the uploaded message. String.valueOf turns a null
        // message into text instead of failing while no such dialog is shown yet.
        until(() -> done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Kept open and dismissed only after emptying, because OK on it leaves the screen.
        AlertDialog uploaded = ShadowAlertDialog.getLatestAlertDialog();
        List<String> sent = TrackerServer.records().subList(before, TrackerServer.records().size()).stream()
                .map(r -> r.assetId + " " + r.time + " " + r.temperature).collect(Collectors.toList());
        // Only 10:10 (22.5) and 10:20 (-3.5) are sent. The 09:00 and 10:00 records are not
        // uploaded.
        assertEquals(List.of("A-16 " + DAY + " 10:10:00 22.5", "A-16 " + DAY + " 10:20:00 -3.5"), sent);

        // empty: the tracker's saved records and the list
        screen.findViewById(R.id.ll_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("Empty success!"));
        assertTrue(device.records.isEmpty());
        // Emptying clears both the tracker's saved records and the adapter of the shown list.
        assertEquals(0, list.getAdapter().getItemCount());

        // OK leaves: the link drops, and the dialog it brings returns to the main screen
        uploaded.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(device.isConnected());
        // The dialog brought by OK has a positive button that starts MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWaitForATrackerGoneOutOfReachEndsAfterTenSeconds() throws Exception {
        signIn();
        linked("A-16", MAC, "T16");
        tracker(null).advertise();
        View row = firstRow(listed(main()));
        // it was scanned, but it no longer answers a connection
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setGattConnectionInterceptor(null);
        row.findViewById(R.id.btnSync).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // The tap shows a ProgressDialog at once, before any idle.
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        // Ten seconds is the wait the test relies on: after it the progress dialog is dismissed
        // and the retry toast is shown.
        idle(10000);
        assertFalse(wait.isShowing());
        assertTrue(ShadowToast.showedToast("Can't connect to this device please try after reopen the app."));
    }

    @Test
    public void aPasswordProtectedTrackerIsUnlockedBeforeItsRecordsAreRead() throws Exception {
        // The same sync as above, but the records screen is started only after the password prompt
        // is answered.
        MainActivity main = syncFromHome(tracker("secret"));
        enterPassword("secret");
        UploadedRecordsListActivity screen = Robolectric.buildActivity(UploadedRecordsListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // All four records are read once the tracker is unlocked.
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.rv_uploaded_list)).getAdapter().getItemCount());
    }
}
