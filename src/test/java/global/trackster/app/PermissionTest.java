/*
 * Tests RequestPermissionActivity. Its button first checks the Bluetooth permissions, then
 * requests fine location. After a grant it checks the location setting and opens MainActivity as a
 * new task that clears the old one. location() shapes that setting, and askAndAnswer grants the
 * Bluetooth permissions, taps the button and feeds the answer back through
 * onRequestPermissionsResult, because Robolectric shows no system dialog.
 */
package global.trackster.app;

import static global.trackster.TestSession.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import global.trackster.Activity.MainActivity;
import global.trackster.Activity.RequestPermissionActivity;
import global.trackster.R;

/** The permission request and the location-settings check lead to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private static void location(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // The network provider is off in both cases, so GPS alone decides whether location counts
        // as on.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /** Taps the button and answers the location permission request as the user would. */
    private static RequestPermissionActivity askAndAnswer(boolean grant) {
        // Bluetooth permissions are granted first; refusedPermissionsStayWithAMessage shows the
        // button requests nothing without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        activity.findViewById(R.id.btn_premission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only fine location is requested, nothing else.
        assertArrayEquals(new String[]{FINE}, request.requestedPermissions);
        if (grant) {
            // Granting on the application as well as passing GRANTED keeps later permission checks
            // consistent with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        }
        // Delivered directly with the request's own code and permissions, as the system would pass
        // them back.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
        return activity;
    }

    private static void assertOpensMain(Activity activity) {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared exactly: NEW_TASK | CLEAR_TASK and nothing more, so MainActivity
        // replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void grantedWithLocationOnOpensMain() {
        location(true);
        assertOpensMain(askAndAnswer(true));
    }

    @Test
    public void locationOffOpensItsSettingsAndMainFollowsOnlyWhenTurnedOn() {
        location(false);
        RequestPermissionActivity activity = askAndAnswer(true);
        assertFalse(activity.isFinishing());
        // With location off, a request for result with code 1 is started and the location-source
        // settings screen is opened.
        assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Code 1 with RESULT_CANCELED keeps the activity open and shows the GPS error; RESULT_OK
        // with the same code opens main.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.error_enable_gps), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertOpensMain(activity);
    }

    @Test
    public void refusedPermissionsStayWithAMessage() {
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        activity.findViewById(R.id.btn_premission).performClick();
        // without the Bluetooth permissions nothing is asked
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The Bluetooth check fails first, with its own toast.
        assertEquals(activity.getString(R.string.error_enable_bluetooth), ShadowToast.getTextOfLatestToast());

        location(true);
        // Denying location leaves the activity open with the GPS error toast.
        activity = askAndAnswer(false);
        assertEquals(activity.getString(R.string.error_enable_gps), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
