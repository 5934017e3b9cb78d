/*
 * Tests Home's scan, upload and linked-asset list against the test server, starting from Online's
 * scanned state with T1 linked to A-1. Uploads, unlinks and rescans are expected to share one
 * dispatcher, which is checked by comparing dispatchers() before and after. The unlink tests cover
 * success, then a refusal from the server, a 401 after the server is reset, and no answer at all.
 * Others check search on the shown name, that the service of a logged-out session stops uploading,
 * and that a scan without a location fix uploads nothing.
 */
package global.trackster.server;

import static global.trackster.TestSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.request.BleTrackerService;
import app.scan.CommonUtils;
import device.TrackerDevice;
import global.trackster.Activity.MainActivity;
import global.trackster.R;
import server.TrackerServer;

/** Home scans, uploads the trackers found, lists the linked ones the server answers with, and unlinks an asset. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Online {

    @Test
    public void scanUploadListsLinkedTrackerAndUnlinkRemovesIt() throws Exception {
        MainActivity main = scanned();
        RecyclerView list = main.findViewById(R.id.list_bleData);
        // Both scanned trackers are uploaded, T1 first and then T2, and T1's record carries
        // latitude 51.5.
        assertEquals(List.of(T1, T2), List.of(TrackerServer.records().get(0).trackerId, TrackerServer.records().get(1).trackerId));
        assertEquals(51.5, TrackerServer.records().get(0).latitude, 1e-9);
        View row = firstRow(list);
        // The first row shows the asset name, the tracker MAC and the temperature with the
        // degree-Celsius sign.
        assertEquals("A-1", text(row, R.id.txtName));
        assertEquals(T1, text(row, R.id.txtAddress));
        assertEquals("23.5\u2103", text(row, R.id.txtTemp));

        long dispatchers = dispatchers();
        click(row.findViewById(R.id.mIvLink));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm));
        // Polls until the server's first asset has no tracker, meaning the unlink request has
        // arrived.
        until(() -> TrackerServer.assets().get(0).trackerId == null);
        // the unlink went on the queue of the upload, with no new threads
        assertEquals(dispatchers, dispatchers());
        // the unlink's success starts a new scan, whose upload refreshes the list
        until(() -> BleTrackerService.getInstance(main).isScanning());
        scanEnds();
        // The refreshed list is empty, since no linked tracker remains.
        until(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void searchByPartOfTheShownNameKeepsJustThatRow() throws Exception {
        MainActivity main = scanned();
        // Links T2 to a second asset on the server. It only shows after the rescan's upload
        // returns the linked list.
        linked("PALLET-0815", T2, "T2");
        long dispatchers = dispatchers();
        BleTrackerService.getInstance(main).startScanning();
        scanEnds();
        RecyclerView list = main.findViewById(R.id.list_bleData);
        until(() -> list.getAdapter().getItemCount() == 2);
        // the second upload went on the queue of the first, with no new threads
        assertEquals(dispatchers, dispatchers());
        ((SearchView) main.findViewById(R.id.search_beacon)).setQuery("pallet", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("PALLET-0815", text(firstRow(list), R.id.txtName));
    }

    @Test
    public void theServiceOfTheLoggedOutSessionUploadsNoMore() throws Exception {
        MainActivity main = scanned();
        new CommonUtils(main).clearUserSession(main);
        // signed in again; a minute later a fix comes, before any new scan
        storeSession(token, 1);
        // A fix 60000 ms later. A second of real time plus an idle gives any upload from the old
        // service time to reach the server.
        fix(51.6, -0.12, 60000);
        Thread.sleep(1000);
        idle();
        // Still the two records of the first scan: nothing more was sent after logout.
        assertEquals(2, TrackerServer.records().size());
    }

    @Test
    public void unlinkRefusedShowsTheServersMessage() throws Exception {
        View row = firstRow(scanned().findViewById(R.id.list_bleData));
        // meanwhile the asset was unlinked elsewhere
        post("asset/unlink", "asset_id_number=A-1&tracker_id_number=" + T1);
        click(row.findViewById(R.id.mIvLink));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm));
        until(() -> "The tracker is not linked to this asset.".equals(message()));
    }

    @Test
    public void unlinkAfterTheSessionEndedShowsTheServersMessage() throws Exception {
        View row = firstRow(scanned().findViewById(R.id.list_bleData));
        // the server no longer knows the session: it answers 401
        TrackerServer.reset();
        click(row.findViewById(R.id.mIvLink));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm));
        until(() -> "Unauthenticated.".equals(message()));
    }

    @Test
    public void unlinkWithNoAnswerShowsTheInternetMessage() throws Exception {
        MainActivity main = scanned();
        View row = firstRow(main.findViewById(R.id.list_bleData));
        // With the server stopped the request gets no answer; finally restarts it so later tests
        // have a server.
        TrackerServer.stop();
        try {
            click(row.findViewById(R.id.mIvLink));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm));
            until(() -> main.getString(R.string.error_internet_required).equals(message()));
        } finally {
            TrackerServer.start();
        }
    }

    @Test
    public void scanWithoutFixUploadsNothing() throws Exception {
        linked("A-1", T1, "T1");
        new TrackerDevice(T1, "T1").advertise();
        MainActivity main = main();
        scanEnds();
        // Without a location fix the scan ends in the location-issue toast and no record reaches
        // the server.
        assertEquals(main.getString(R.string.location_issue_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(TrackerServer.records().isEmpty());
    }
}
