package global.trackster.ble;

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
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppConfig;
import app.model.DeviceRecord;
import app.request.BleTrackerService;
import app.scan.CommonUtils;
import global.trackster.Activity.UploadedRecordsListActivity;
import global.trackster.R;
import global.trackster.Service.MokoService;
import global.trackster.dialog.PasswordDialog;
import storage.prefs.cache.core.PreferenceCache;

/** What the BLE tests start from: a stored session, Bluetooth on, the app's permissions, the bound MokoService. */
final class Ble {

    static void setUp(String token) {
        DeviceRecord record = new DeviceRecord();
        record.name = token;
        record.enabled = true;
        record.counter = 1;
        PreferenceCache.getInstance().putObject("user_bean", record);
        PreferenceCache.getInstance().putBoolean(AppConfig.firstInstallKey, true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Robolectric hands a bound service's binder over only when told which one it is
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MokoService.class),
                Robolectric.setupService(MokoService.class).onBind(null));
        // Process-wide state the app keeps in statics: a new process starts without it
        BleTrackerService.reset(app);
        CommonUtils.allDevices = new ArrayList<>();
        CommonUtils.nearDevices = new ArrayList<>();
        CommonUtils.farDevices = new ArrayList<>();
        UploadedRecordsListActivity.records.clear();
    }

    /** A location fix from the GPS provider. */
    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** A request of the signed-in user to the server stand-in, made outside the app to set up what it holds. */
    static void post(String token, String path, String body, String contentType) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://dash.service.example/api/app/v2/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(connection.getResponseCode() < 400);
        connection.disconnect();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Types the password into the password dialog on screen and confirms it; the reconnect and unlock follow. */
    static void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PasswordDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.findViewById(R.id.tv_password_ensure).performClick();
        idle(2000);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
