package global.trackster.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import app.model.DeviceRecord;
import app.request.BleTrackerService;
import app.scan.CommonUtils;
import global.trackster.Fragment.FragmentHistory;
import global.trackster.Service.MokoService;
import server.TrackerServer;
import storage.prefs.cache.core.PreferenceCache;

/** What the online tests start from: a signed-in user of the server stand-in, Bluetooth on, the app's permissions granted. */
final class Online {
    static String token;

    static void signIn() {
        TrackerServer.reset();
        token = TrackerServer.addUser("a@b.c", "secret");
        DeviceRecord record = new DeviceRecord();
        record.name = token;
        record.email = "a@b.c";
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
        // Process-wide state the app keeps in statics: a new process starts without it
        BleTrackerService.reset(app);
        CommonUtils.allDevices = new ArrayList<>();
        CommonUtils.nearDevices = new ArrayList<>();
        CommonUtils.farDevices = new ArrayList<>();
        FragmentHistory.historyItemSelected = false;
    }

    /** A location fix from the GPS provider. */
    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A request of the signed-in user made outside the app, to set up what the server holds. */
    static String post(String path, String body, String contentType) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://dash.service.example/api/app/v2/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The server holds asset (of the signed-in user) linked to tracker, which a scan reported earlier. */
    static void linked(String asset, String tracker, String trackerName) throws Exception {
        post("tracker/locations", "{\"tracker_ids\":[{\"tracker_id_number\":\"" + tracker + "\",\"tracker_name\":\"" + trackerName + "\"}]}",
                "application/json");
        post("asset/add", "asset_id_number=" + asset, "application/x-www-form-urlencoded");
        post("asset/link", "asset_id_number=" + asset + "&tracker_id_number=" + tracker, "application/x-www-form-urlencoded");
    }
}
