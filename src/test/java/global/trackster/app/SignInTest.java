/*
 * Runs ActivitySignUpOrSignIn against TrackerServer, which WithServer starts once per class and
 * empties before each test. enter builds the screen and fills both fields. A button click then
 * either fails locally with a toast, or sends a request whose reply arrives off the main thread,
 * which is why until polls for the activity to finish. TrackerServer.requests() records what
 * reached the server, letting tests show that refused input sent nothing.
 */
package global.trackster.app;

import static global.trackster.TestSession.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.DeviceRecord;
import global.trackster.Activity.ActivitySignUpOrSignIn;
import global.trackster.Activity.MainActivity;
import global.trackster.R;
import global.trackster.TestSession;
import server.TrackerServer;

/** Sign-in and sign-up against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends TestSession.WithServer {

    private static ActivitySignUpOrSignIn enter(String email, String password) {
        ActivitySignUpOrSignIn activity = Robolectric.buildActivity(ActivitySignUpOrSignIn.class).setup().get();
        // Kept separate so the same activity can be refilled, as the validation test does between
        // clicks.
        type(activity, email, password);
        return activity;
    }

    private static void type(ActivitySignUpOrSignIn activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
    }

    @Test
    public void signInStoresTheSessionAndOpensMain() throws Exception {
        TrackerServer.addUser("a@b.c", "secret");
        ActivitySignUpOrSignIn activity = enter("a@b.c", "secret");
        activity.findViewById(R.id.btnSignIn).performClick();
        // The reply comes from a network thread, so the test polls until sign-in finishes the
        // activity.
        until(activity::isFinishing);
        DeviceRecord record = session();
        assertEquals("a@b.c", record.email);
        assertTrue(record.enabled);
        // Counter 1 is what the splash accepts, so a fresh sign-in survives the next launch.
        assertEquals(1, record.counter);
        // The token is kept in name, so a non-empty name shows one was stored.
        assertFalse(record.name.isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exactly one request: sign-in makes no other call before finishing.
        assertEquals(Collections.singletonList("POST /api/app/v2/user/signin"), TrackerServer.requests());
    }

    @Test
    public void signUpMakesTheAccount() throws Exception {
        ActivitySignUpOrSignIn activity = enter("new@b.c", "secret");
        activity.findViewById(R.id.btnSignUp).performClick();
        until(activity::isFinishing);
        // After the reset the server has no users, so the new account is at index 0.
        assertEquals("new@b.c", TrackerServer.users().get(0).email);
        assertEquals("new@b.c", session().email);
    }

    @Test
    public void emptyOrInvalidFieldsAreRefusedUnsent() throws Exception {
        TrackerServer.addUser("a@b.c", "secret");
        ActivitySignUpOrSignIn activity = enter("a@b.c", "");
        activity.findViewById(R.id.btnSignIn).performClick();
        // An empty password is refused locally with the same message as an empty email.
        assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());
        type(activity, "", "secret");
        activity.findViewById(R.id.btnSignUp).performClick();
        assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());
        type(activity, "a.b.c", "secret");
        activity.findViewById(R.id.btnSignIn).performClick();
        // An address without an @ is refused as invalid before anything is sent.
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts stored a session.
        assertNull(session());
        // a request that follows them is the only one the server hears
        type(activity, "a@b.c", "secret");
        activity.findViewById(R.id.btnSignIn).performClick();
        until(activity::isFinishing);
        assertEquals(Collections.singletonList("POST /api/app/v2/user/signin"), TrackerServer.requests());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        TrackerServer.addUser("a@b.c", "secret");
        ActivitySignUpOrSignIn activity = enter("a@b.c", "wrong");
        activity.findViewById(R.id.btnSignIn).performClick();
        // The toast text comes from the server's reply, so the test waits for it rather than
        // checking once.
        until(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(session());
        // The activity stays open for another attempt.
        assertFalse(activity.isFinishing());
    }
}
