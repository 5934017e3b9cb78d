package global.trackster.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import device.TrackerDevice;
import global.trackster.Activity.MainActivity;
import global.trackster.R;
import server.TrackerServer;

/** J6: Home scans, uploads the trackers found, lists the linked ones the server answers with, and unlinks an asset. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static final String T1 = "C0:00:00:00:00:01";
    static final String T2 = "C0:00:00:00:00:02";

    @BeforeClass
    public static void startServer() throws Exception {
        TrackerServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TrackerServer.stop();
    }

    @Before
    public void setUp() {
        Online.signIn();
    }

    @Test
    public void scanUploadListsLinkedTrackerAndUnlinkRemovesIt() throws Exception {
        Online.linked("A-1", T1, "T1");
        new TrackerDevice(T1, "T1").advertise();
        new TrackerDevice(T2, "T2").advertise();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Online.fix(51.5, -0.12);
        // the scan ends after 5 s, then its upload goes out
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        RecyclerView list = main.findViewById(R.id.list_bleData);
        Online.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(2, TrackerServer.records().size());
        assertEquals(51.5, TrackerServer.records().get(0).latitude, 1e-9);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        assertEquals("A-1", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals(T1, ((TextView) row.findViewById(R.id.txtAddress)).getText().toString());
        assertEquals("23.5\u2103", ((TextView) row.findViewById(R.id.txtTemp)).getText().toString());

        row.findViewById(R.id.mIvLink).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_confirm).performClick();
        Online.until(() -> TrackerServer.assets().get(0).trackerId == null);
        // the unlink's success starts a new scan, whose upload refreshes the list
        Online.until(() -> TrackerServer.requests().size() > 0 && TrackerServer.requests().get(TrackerServer.requests().size() - 1).endsWith("asset/unlink"));
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        Online.until(() -> list.getAdapter().getItemCount() == 0);
        assertNull(TrackerServer.assets().get(0).trackerId);
    }
}
