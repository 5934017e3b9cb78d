package global.trackster.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.DeviceRecord;
import global.trackster.Activity.ActivitySignUpOrSignIn;
import global.trackster.Activity.MainActivity;
import global.trackster.R;
import server.TrackerServer;
import storage.prefs.cache.core.PreferenceCache;

/** J3: sign-in and sign-up against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
        TrackerServer.reset();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static ActivitySignUpOrSignIn enter(String email, String password) {
        ActivitySignUpOrSignIn activity = Robolectric.buildActivity(ActivitySignUpOrSignIn.class).setup().get();
        type(activity, email, password);
        return activity;
    }

    private static void type(ActivitySignUpOrSignIn activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
    }

    private static DeviceRecord session() {
        return PreferenceCache.getInstance().get("user_bean", DeviceRecord.class);
    }

    @Test
    public void signInStoresTheSessionAndOpensMain() throws Exception {
        TrackerServer.addUser("a@b.c", "secret");
        ActivitySignUpOrSignIn activity = enter("a@b.c", "secret");
        activity.findViewById(R.id.btnSignIn).performClick();
        until(activity::isFinishing);
        DeviceRecord record = session();
        assertEquals("a@b.c", record.email);
        assertTrue(record.enabled);
        assertEquals(1, record.counter);
        assertFalse(record.name.isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Collections.singletonList("POST /api/app/v2/user/signin"), TrackerServer.requests());
    }

    @Test
    public void signUpMakesTheAccount() throws Exception {
        ActivitySignUpOrSignIn activity = enter("new@b.c", "secret");
        activity.findViewById(R.id.btnSignUp).performClick();
        until(activity::isFinishing);
        assertEquals("new@b.c", TrackerServer.users().get(0).email);
        assertEquals("new@b.c", session().email);
    }

    @Test
    public void emptyOrInvalidFieldsAreRefusedUnsent() throws Exception {
        TrackerServer.addUser("a@b.c", "secret");
        ActivitySignUpOrSignIn activity = enter("a@b.c", "");
        activity.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());
        type(activity, "", "secret");
        activity.findViewById(R.id.btnSignUp).performClick();
        assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());
        type(activity, "a.b.c", "secret");
        activity.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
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
        until(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(session());
        assertFalse(activity.isFinishing());
    }
}
