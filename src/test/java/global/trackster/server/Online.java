/*
 * Base class for the server tests. After WithServer's own setup (a superclass @Before, so it runs
 * first), signIn() signs a user in through TestSession. T1 and T2 are the tracker addresses the
 * subclasses share. scanned() builds the common starting state of a linked asset, two trackers in
 * range and a listed main screen.
 */
package global.trackster.server;

import static global.trackster.TestSession.linked;
import static global.trackster.TestSession.listed;
import static global.trackster.TestSession.main;

import org.junit.Before;

import device.TrackerDevice;
import global.trackster.Activity.MainActivity;
import global.trackster.TestSession;

/** The tests here start with the server stand-in, a signed-in user of it, Bluetooth on, the permissions granted. */
abstract class Online extends TestSession.WithServer {
    static final String T1 = "C0:00:00:00:00:01";
    static final String T2 = "C0:00:00:00:00:02";

    @Before
    public void signIn() throws Exception {
        TestSession.signIn();
    }

    /** A-1 linked to T1 (23.5 °C); T1 and T2 (-18.5 °C) nearby; the main screen started, its first scan's upload answered and listed. */
    static MainActivity scanned() throws Exception {
        // The link is made before the main screen opens, so the screen's first listing already
        // includes A-1 with T1.
        linked("A-1", T1, "T1");
        new TrackerDevice(T1, "T1").advertise();
        TrackerDevice t2 = new TrackerDevice(T2, "T2");
        // Only T2's temperature is set here; T1 keeps whatever the TrackerDevice constructor gives
        // it.
        t2.temperature = -18.5f;
        t2.advertise();
        MainActivity main = main();
        listed(main);
        return main;
    }
}
