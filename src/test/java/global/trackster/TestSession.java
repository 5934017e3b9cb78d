/*
 * Shared fixture and helpers for the Robolectric tests. setUp puts the app in a signed-in state: a
 * DeviceRecord under user_bean, the first-install flag, granted permissions, Bluetooth on,
 * MokoService's binder wired to bindService, and the app's statics reset. The other helpers drive
 * time and input. Every waiting helper advances the paused main looper instead of sleeping, so
 * delayed posts run only when a test calls idle, idle(millis), scanEnds or until. signIn registers
 * a user and keeps its token in the static field that post sends as a bearer header, so it must
 * run before post or linked.
 */
package global.trackster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.android.volley.NetworkDispatcher;

import app.config.AppConfig;
import app.model.DeviceRecord;
import app.request.BleTrackerService;
import app.scan.CommonUtils;
import butterknife.internal.DebouncingOnClickListener;
import global.trackster.Activity.MainActivity;
import global.trackster.Activity.UploadedRecordsListActivity;
import global.trackster.Fragment.FragmentHistory;
import global.trackster.Service.MokoService;
import global.trackster.dialog.PasswordDialog;
import server.TrackerServer;
import storage.prefs.cache.core.PreferenceCache;

/** What the tests start from (a stored session, permissions, Bluetooth, the bound MokoService) and how they wait and act. */
public final class TestSession {
    /** The bearer token of the user signIn() added to the server stand-in. */
    public static String token;

    private TestSession() {
    }

    /** Tests that talk to the server stand-in: it runs for the class and starts each test empty. */
    public abstract static class WithServer {
        /**
         * Runs once per class before any test, so every test of a subclass shares one running
         * TrackerServer.
         */
        @BeforeClass
        public static void startServer() throws Exception {
            TrackerServer.start();
        }

        @AfterClass
        public static void stopServer() throws Exception {
            TrackerServer.stop();
        }

        @Before
        public void resetServer() {
            // Each test starts with an empty server, so users, data and the request log of an
            // earlier test do not leak in; SignInTest relies on this when it compares requests()
            // to a single entry.
            TrackerServer.reset();
        }
    }

    /** The session ActivitySignUpOrSignIn stores after sign-in, past the intro. */
    public static void storeSession(String token, int counter) {
        // The token is kept in the record's name field, and session() reads the same user_bean key
        // back.
        DeviceRecord record = new DeviceRecord();
        record.name = token;
        record.email = "a@b.c";
        record.enabled = true;
        // The splash compares this counter: LaunchTest shows that 1 keeps the session, while 2
        // clears it and opens sign-in.
        record.counter = counter;
        PreferenceCache.getInstance().putObject("user_bean", record);
        // A true first-install flag marks the intro as done, so the splash skips it; IntroTest
        // asserts that finishing the intro sets the same flag.
        PreferenceCache.getInstance().putBoolean(AppConfig.firstInstallKey, true);
    }

    public static DeviceRecord session() {
        // Returns null when no record is stored, which LaunchTest and SettingsTest assert after
        // the app clears the session.
        return PreferenceCache.getInstance().get("user_bean", DeviceRecord.class);
    }

    /** A stored session with all the app's permissions. */
    public static void setUp(String token) {
        // Delegates to the varargs overload with every permission; MainNavTest.startMain passes
        // only the location and Bluetooth ones instead.
        setUp(token, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A stored session, these permissions, Bluetooth on, the bound MokoService, the app's statics as a new process has them. */
    public static void setUp(String token, String... permissions) {
        // Counter 1 is the value the splash accepts.
        storeSession(token, 1);
        Application app = RuntimeEnvironment.getApplication();
        // Permissions granted on the application's shadow hold for every activity the test builds
        // afterwards.
        shadowOf(app).grantPermissions(permissions);
        // The adapter is on before any screen starts, so this setup alone does not open the
        // Bluetooth-off message.
        BluetoothAdapter.getDefaultAdapter().enable();
        // Robolectric hands a bound service's binder over only when told which one it is
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MokoService.class),
                Robolectric.setupService(MokoService.class).onBind(null));
        // These statics live as long as the JVM, so without this reset one test's devices,
        // uploaded records and history selection would carry into the next.
        BleTrackerService.reset(app);
        CommonUtils.allDevices = new ArrayList<>();
        CommonUtils.nearDevices = new ArrayList<>();
        CommonUtils.farDevices = new ArrayList<>();
        UploadedRecordsListActivity.records.clear();
        FragmentHistory.historyItemSelected = false;
        // ButterKnife's click debouncer: a test that ends before the main looper task re-enabling clicks runs leaves it off
        try {
            // The field is static, hence setBoolean(null, true); if it cannot be found or set, the
            // test fails with an AssertionError rather than carrying on.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** setUp for a new user of the server stand-in. */
    public static void signIn() throws Exception {
        // addUser returns the new user's bearer token; storing it in the static field lets post()
        // act as this user.
        token = TrackerServer.addUser("a@b.c", "secret");
        setUp(token);
    }

    public static MainActivity main() {
        // setup() takes MainActivity through create, start and resume; it stays open only when
        // setUp granted the permissions, as MainNavTest shows.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A request of the signed-in user made outside the app (JSON or form body), to set up what the server holds. */
    public static void post(String path, String body) throws Exception {
        // Goes through HttpsURLConnection directly, outside the app, with path appended to the v2
        // API base.
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://dash.service.example/api/app/v2/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        // A body starting with '{' is sent as JSON and anything else as form fields; in linked,
        // the tracker/locations call is JSON while asset/add and asset/link are forms.
        connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test here, so a setup call that goes wrong surfaces
        // before the app runs.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** The server holds the user's asset linked to tracker, which a scan reported earlier. */
    public static void linked(String asset, String tracker, String trackerName) throws Exception {
        // The order is fixed: the tracker is reported, then the asset is added, then the two are
        // linked. With asset A and tracker T, the last body is
        // asset_id_number=A&tracker_id_number=T. The values are concatenated unescaped, so the ids
        // and the name must not contain quotes, & or =.
        post("tracker/locations", "{\"tracker_ids\":[{\"tracker_id_number\":\"" + tracker + "\",\"tracker_name\":\"" + trackerName + "\"}]}");
        post("asset/add", "asset_id_number=" + asset);
        post("asset/link", "asset_id_number=" + asset + "&tracker_id_number=" + tracker);
    }

    /** With a fix, the scan running now ends, its upload is answered and Home lists the linked tracker. */
    public static RecyclerView listed(MainActivity main) throws InterruptedException {
        // The fix comes first so the scan's upload carries a location. scanEnds then advances 6 s,
        // and until polls because the upload's answer arrives off the main looper.
        fix(51.5, -0.12);
        scanEnds();
        RecyclerView list = main.findViewById(R.id.list_bleData);
        // Exactly one row is expected, so this fits a server holding a single linked tracker.
        until(() -> list.getAdapter().getItemCount() == 1);
        return list;
    }

    /** A location fix from the GPS provider. */
    public static void fix(double latitude, double longitude) {
        fix(latitude, longitude, 0);
    }

    /** A fix at this time (ms): the app asks for an update a minute, so a fix after another is taken a minute later. */
    public static void fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The time in ms is also written as elapsed-realtime nanoseconds (×1,000,000), so 60000 ms
        // becomes 60,000,000,000 ns and both clocks show the same gap between fixes.
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1000000);
        // simulateLocation delivers the fix to listeners registered on the LocationManager; idle
        // then runs whatever they posted.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** The active network (null: none) and the system's broadcast of it. */
    public static void network(NetworkInfo network) {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the active network sends nothing by itself, so the CONNECTIVITY_ACTION broadcast
        // follows. Its EXTRA_NO_CONNECTIVITY is true exactly when network is null.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, network == null));
        idle();
    }

    public static void idle() {
        // Runs every task due now on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due on
        // the way, so idle(4000) fires the splash's delayed hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the scan running now end (after 5 s); an upload of what it found follows. */
    public static void scanEnds() {
        // 6000 ms covers the 5 s scan with 1 s to spare.
        idle(6000);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Each pass runs the main looper, then sleeps 20 ms of real time so background threads can
        // post their replies. The 10 s deadline is wall-clock time, not looper time.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        // Checked again after the loop, so a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** The network dispatcher threads of the Volley request queues running now. */
    public static long dispatchers() {
        // Counts only threads whose exact class is NetworkDispatcher; subclasses are not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getClass() == NetworkDispatcher.class).count();
    }

    /** Clicks the view and runs the main looper, where ButterKnife's click debouncer enables clicks again. */
    public static void click(View view) {
        // performClick returns false when the view has no click listener, so clicking a view
        // without one fails the test.
        assertTrue(view.performClick());
        idle();
    }

    /** The activity the app started last. */
    public static Intent next() {
        // Each call removes the intent it returns from the application's queue; a second call
        // gives the next one, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen shown in the main screen's frame. */
    public static Fragment shown(MainActivity main) {
        // Idles first so pending fragment transactions commit before the frame is looked up. With
        // no fragment in the frame this throws, and with a fragment that has no view the assertion
        // fails.
        idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertNotNull(fragment.getView());
        return fragment;
    }

    public static View top(MainActivity main) {
        return shown(main).getView();
    }

    public static String text(View view, int id) {
        // The cast requires id to name a TextView, or a subclass of one, inside view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list laid out as on a screen. */
    public static <T extends ViewGroup> T layout(T list) {
        // Measures exactly 1000×2000 px and lays out at that size, so a RecyclerView creates its
        // rows; getChildAt(0) then returns the top row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    public static View firstRow(ViewGroup list) {
        return layout(list).getChildAt(0);
    }

    /** The text of the app's message dialog (dialog_alert) if it is the latest dialog shown. */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown, when the latest one is no longer showing, or when it has
        // no tvMessage view.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tvMessage);
        return text == null ? null : text.getText().toString();
    }

    /** Types the password into the password dialog on screen and confirms it; the reconnect and unlock follow. */
    public static void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so a dialog opened after the password dialog fails
        // this assertion.
        assertTrue(dialog instanceof PasswordDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.findViewById(R.id.tv_password_ensure).performClick();
        // 2 s of looper time lets the reconnect and unlock that follow the confirm run.
        idle(2000);
    }
}
