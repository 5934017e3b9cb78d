/*
 * Checks that location reports made while the device has no internet are kept on the device and
 * later uploaded. JUnit runs the superclass @Before methods first, so the user is signed in before
 * offline() saves the active network info and clears it. scannedOffline() then produces one kept
 * report for T1. kept() reads the kept reports back from AccountStore. Each test hands the saved
 * info back through network(connected), then waits on TrackerServer.records() and on
 * AccountStore's tracker turning null, which marks the kept store as emptied.
 */
package global.trackster.server;

import static global.trackster.TestSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.request.BleTrackerService;
import app.storage.AccountStore;
import device.TrackerDevice;
import global.trackster.Activity.MainActivity;
import server.TrackerServer;

/** Reports made offline are kept (Realm) and uploaded when the internet comes back. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends Online {
    /**
     * The network info that was active before offline() cleared it. Tests reconnect by passing it
     * back to network().
     */
    NetworkInfo connected;

    @Before
    public void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        connected = connectivity.getActiveNetworkInfo();
        // From here on getActiveNetworkInfo() returns null, which is the "no internet" the app
        // sees at the start of every test in this class.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The main screen, offline, after its first scan found T1. */
    private static MainActivity scannedOffline() {
        new TrackerDevice(T1, "T1").advertise();
        MainActivity main = main();
        // The fix is given before the scan ends, so the kept report carries latitude 51.5. The
        // first test later finds that value on the server.
        fix(51.5, -0.12);
        scanEnds();
        return main;
    }

    private static JSONArray kept() throws Exception {
        // Kept reports sit as a JSON array string in the stored tracker's name field. A fresh
        // AccountStore is read on each call, so the result reflects the latest write. Once the
        // store has been emptied (getTracker() null), this throws a NullPointerException, so the
        // tests check for emptiness through getTracker() instead.
        return new JSONArray(new AccountStore().getTracker().getTrackerName());
    }

    @Test
    public void reportsMadeOfflineAreUploadedWhenTheInternetIsBack() throws Exception {
        MainActivity main = scannedOffline();
        // a second scan adds its report to the kept one
        BleTrackerService.getInstance(main).startScanning();
        scanEnds();
        // The first scan's report plus this one. Index 1, the second entry, must also name T1.
        assertEquals(2, kept().length());
        assertEquals(T1, kept().getJSONObject(1).getString("tracker_id_number"));
        // Nothing reaches the server while offline; both reports are only kept.
        assertTrue(TrackerServer.records().isEmpty());

        network(connected);
        // Both conditions are needed: two records on the server, and the kept store cleared.
        // Either one alone would pass with the upload half done.
        until(() -> TrackerServer.records().size() == 2 && new AccountStore().getTracker() == null);
        assertEquals(T1, TrackerServer.records().get(1).trackerId);
        // 51.5 is the fix given in scannedOffline, compared to within 1e-9.
        assertEquals(51.5, TrackerServer.records().get(1).latitude, 1e-9);
    }

    @Test
    public void aReportKeptWhileTheUploadIsUnderWayIsUploadedNext() throws Exception {
        MainActivity main = scannedOffline();
        long dispatchers;
        // the server is slow to answer the upload: meanwhile the internet drops again and a scan keeps another report
        synchronized (TrackerServer.class) {
            network(connected);
            // Taken right after the first reconnection and compared at the end. The later
            // reconnections must leave this count unchanged.
            dispatchers = dispatchers();
            network(null);
            BleTrackerService.getInstance(main).startScanning();
            scanEnds();
        }
        until(() -> {
            // Reconnecting on each pass repeats the "internet is back" event until the report kept
            // during the pending upload has also arrived.
            network(connected);
            return TrackerServer.records().size() == 2;
        });
        until(() -> new AccountStore().getTracker() == null);
        assertEquals(2, TrackerServer.records().size());
        assertEquals(dispatchers, dispatchers());
    }

    @Test
    public void keptReportsStayWhenTheUploadIsRefused() throws Exception {
        scannedOffline();
        // the server no longer knows the session
        TrackerServer.reset();
        network(connected);
        // This waits only for the upload to be tried at that path. The refused report must still
        // be kept, as one entry.
        until(() -> TrackerServer.requests().contains("POST /api/app/v2/tracker/locations"));
        assertEquals(1, kept().length());
        // signed in again, the next time the internet comes back sends them
        storeSession(TrackerServer.addUser("a@b.c", "secret"), 1);
        until(() -> {
            // Reconnecting inside the loop repeats the event after the new sign-in, until the one
            // kept report is recorded.
            network(connected);
            return TrackerServer.records().size() == 1;
        });
        until(() -> new AccountStore().getTracker() == null);
    }
}
