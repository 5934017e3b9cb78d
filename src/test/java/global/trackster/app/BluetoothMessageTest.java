/*
 * Checks BluetoothMessageActivity, which shows one card for Bluetooth off and one for internet off
 * and finishes itself once both are back. Each change toggles the shadowed adapter or
 * ConnectivityManager and then sends the system broadcast that the app's receivers react to,
 * followed by idle so they run. The static visible flag is reset before every test because it
 * outlives a test, and the tests show it decides whether another message opens.
 */
package global.trackster.app;

import static global.trackster.TestSession.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import global.trackster.Activity.BluetoothMessageActivity;
import global.trackster.Activity.MainActivity;
import global.trackster.R;

/** The Bluetooth/Internet-off message opens from the main screen and closes itself when both are back. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMessageTest {

    @Before
    public void noMessageShown() {
        // a static of the app: a new process starts without it
        BluetoothMessageActivity.visible = false;
    }

    private static void bluetooth(boolean on) {
        if (on) {
            BluetoothAdapter.getDefaultAdapter().enable();
        } else {
            BluetoothAdapter.getDefaultAdapter().disable();
        }
        // enable and disable change only the adapter's state; the ACTION_STATE_CHANGED broadcast
        // carrying EXTRA_STATE is what the app reacts to.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle();
    }

    private static void internet(boolean on) {
        // On is a connected Wi-Fi NetworkInfo. Off is null, which network() reports as
        // EXTRA_NO_CONNECTIVITY true.
        network(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    private static int shown(BluetoothMessageActivity message, int card) {
        // Returns View.VISIBLE or View.GONE for the given card.
        return message.findViewById(card).getVisibility();
    }

    @Test
    public void bluetoothOffOpensTheMessageWhichClosesWhenItIsBack() {
        MainActivity main = MainNavTest.startMain();
        // Drops the intents queued during startMain so the next one read is the one caused by the
        // Bluetooth-off broadcast.
        shadowOf(main).clearNextStartedActivities();
        bluetooth(false);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothMessageActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric does not launch started activities, so the message is built from the intent
        // that MainActivity started.
        BluetoothMessageActivity message = Robolectric.buildActivity(BluetoothMessageActivity.class, opened).setup().get();
        assertEquals(View.VISIBLE, shown(message, R.id.card_ble_message));
        assertEquals(View.GONE, shown(message, R.id.card_internet_message));
        // a second off event while it shows opens no other
        bluetooth(false);
        // Null means no further activity was started while the message shows.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        bluetooth(true);
        // With the internet unchanged, Bluetooth coming back is enough for the message to finish
        // itself.
        assertTrue(message.isFinishing());
    }

    @Test
    public void internetOffKeepsItOpenUntilTheInternetIsBack() {
        // Bluetooth on and the internet off, so only the internet card should show.
        BluetoothAdapter.getDefaultAdapter().enable();
        internet(false);
        BluetoothMessageActivity.visible = true;
        BluetoothMessageActivity message = Robolectric.buildActivity(BluetoothMessageActivity.class).setup().get();
        assertEquals(View.GONE, shown(message, R.id.card_ble_message));
        assertEquals(View.VISIBLE, shown(message, R.id.card_internet_message));
        // Bluetooth news alone does not close it while the internet is off
        bluetooth(true);
        assertFalse(message.isFinishing());
        assertEquals(View.VISIBLE, shown(message, R.id.card_internet_message));

        // With Bluetooth already on, the internet's return finishes the message.
        internet(true);
        assertTrue(message.isFinishing());
    }
}
