package global.trackster.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppConfig;
import butterknife.internal.DebouncingOnClickListener;
import app.model.DeviceRecord;
import app.request.BleTrackerService;
import app.scan.CommonUtils;
import device.TrackerDevice;
import global.trackster.Activity.MainActivity;
import global.trackster.Fragment.FragmentHistory;
import global.trackster.R;
import global.trackster.Service.MokoService;
import server.TrackerServer;
import storage.prefs.cache.core.PreferenceCache;

/** The tests here start with the server stand-in, a signed-in user of it, Bluetooth on, the permissions granted. */
abstract class Online {
    static final String T1 = "C0:00:00:00:00:01";
    static final String T2 = "C0:00:00:00:00:02";
    static String token;

    @BeforeClass
    public static void startServer() throws Exception {
        TrackerServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TrackerServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        TrackerServer.reset();
        token = TrackerServer.addUser("a@b.c", "secret");
        DeviceRecord record = new DeviceRecord();
        record.name = token;
        record.enabled = true;
        record.counter = 1;
        PreferenceCache.getInstance().putObject("user_bean", record);
        PreferenceCache.getInstance().putBoolean(AppConfig.firstInstallKey, true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        BluetoothAdapter.getDefaultAdapter().enable();
        // Robolectric hands a bound service's binder over only when told which one it is
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MokoService.class),
                Robolectric.setupService(MokoService.class).onBind(null));
        // what the app keeps in statics: a new process starts without it
        BleTrackerService.reset(app);
        CommonUtils.allDevices = new ArrayList<>();
        CommonUtils.nearDevices = new ArrayList<>();
        CommonUtils.farDevices = new ArrayList<>();
        FragmentHistory.historyItemSelected = false;
        // ButterKnife's click debouncer: a test that ends before the main looper task re-enabling clicks runs leaves it off
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A-1 linked to T1; T1 and T2 nearby; the main screen started, its first scan's upload answered and listed. */
    static MainActivity scanned() throws Exception {
        linked("A-1", T1, "T1");
        new TrackerDevice(T1, "T1").advertise();
        new TrackerDevice(T2, "T2").advertise();
        MainActivity main = main();
        listed(main);
        return main;
    }

    /** With a fix, the scan running now ends, its upload is answered and Home lists the linked tracker. */
    static RecyclerView listed(MainActivity main) throws InterruptedException {
        fix(51.5, -0.12);
        scanEnds();
        RecyclerView list = main.findViewById(R.id.list_bleData);
        until(() -> list.getAdapter().getItemCount() == 1);
        return list;
    }

    /** A location fix from the GPS provider. */
    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the scan running now end (after 5 s); an upload of what it found follows. */
    static void scanEnds() {
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Clicks the view and runs the main looper, where ButterKnife's click debouncer enables clicks again. */
    static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the screen shown in the main screen's frame. */
    static View top(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
    }

    /** The first row of a list, laid out as on a screen. */
    static View firstRow(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    /** The text of the app's message dialog (dialog_alert) if it is the latest dialog shown. */
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tvMessage);
        return text == null ? null : text.getText().toString();
    }

    /** A request of the signed-in user made outside the app (JSON or form body), to set up what the server holds. */
    static void post(String path, String body) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://dash.service.example/api/app/v2/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** The server holds the user's asset linked to tracker, which a scan reported earlier. */
    static void linked(String asset, String tracker, String trackerName) throws Exception {
        post("tracker/locations", "{\"tracker_ids\":[{\"tracker_id_number\":\"" + tracker + "\",\"tracker_name\":\"" + trackerName + "\"}]}");
        post("asset/add", "asset_id_number=" + asset);
        post("asset/link", "asset_id_number=" + asset + "&tracker_id_number=" + tracker);
    }
}
