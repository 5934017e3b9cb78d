/*
 * Drives MainActivity's NavigationView menu and checks which fragment class lands in
 * R.id.frameLayout after each item. startMain is also the entry point for other test classes: it
 * runs setUp with only the location and Bluetooth permissions, builds MainActivity and idles so
 * its first fragment is committed. Without any permission, MainActivity finishes and hands over to
 * RequestPermissionActivity.
 */
package global.trackster.app;

import static global.trackster.TestSession.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import global.trackster.Activity.MainActivity;
import global.trackster.Activity.RequestPermissionActivity;
import global.trackster.Fragment.FragmentHelp;
import global.trackster.Fragment.FragmentHistory;
import global.trackster.Fragment.FragmentHome;
import global.trackster.Fragment.FragmentMap;
import global.trackster.Fragment.FragmentRegisterAsset;
import global.trackster.Fragment.FragmentSettings;
import global.trackster.Fragment.TradeFragment;
import global.trackster.R;

/** The phone drawer of the main screen opens each screen in R.id.frameLayout. */
@RunWith(RobolectricTestRunner.class)
public class MainNavTest {

    /** The main screen as the app opens it after sign-in, with the location and Bluetooth permissions it asks for held. */
    static MainActivity startMain() {
        setUp("token", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        MainActivity main = main();
        // Runs posted startup work, including the first fragment transaction, before callers
        // inspect the screen.
        idle();
        return main;
    }

    private static Fragment select(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when an item with that id exists and was
        // handled, so a removed or renamed item fails here.
        assertTrue(nav.getMenu().performIdentifierAction(item, 0));
        return shown(main);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = startMain();
        assertFalse(main.isFinishing());
        // Home is the fragment shown on start, before any item is picked.
        assertEquals(FragmentHome.class, shown(main).getClass());
        assertEquals(FragmentRegisterAsset.class, select(main, R.id.mRegister).getClass());
        assertEquals(FragmentHistory.class, select(main, R.id.mHistory).getClass());
        assertEquals(FragmentHelp.class, select(main, R.id.mHelp).getClass());
        assertEquals(FragmentSettings.class, select(main, R.id.mSettings).getClass());
        assertEquals(TradeFragment.class, select(main, R.id.mTrade).getClass());
        assertEquals(FragmentMap.class, select(main, R.id.mTrack).getClass());
        // Selecting Home last shows the drawer can return to the first screen after visiting every
        // other one.
        assertEquals(FragmentHome.class, select(main, R.id.mHome).getClass());
    }

    @Test
    public void withoutPermissionsMainHandsOverToThePermissionScreen() {
        // A session but no granted permissions, the opposite of startMain.
        storeSession("token", 1);
        MainActivity main = main();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), next.getComponent().getClassName());
    }
}
