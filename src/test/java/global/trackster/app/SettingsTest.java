package global.trackster.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppConfig;
import app.model.DeviceRecord;
import global.trackster.Activity.ActivitySignUpOrSignIn;
import global.trackster.Activity.MainActivity;
import global.trackster.R;
import storage.prefs.cache.core.PreferenceCache;

/** J12 and the log-out of J3: the settings screen of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity main;

    private Intent clicked(int id) {
        return click(id) ? shadowOf(main).getNextStartedActivity() : null;
    }

    private boolean click(int id) {
        boolean done = main.findViewById(id).performClick();
        // the click listener takes one click per turn of the main loop
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    private void openSettings() {
        main = MainNavTest.startMain();
        shadowOf(main).getNextStartedActivity();
        assertTrue(click(R.id.linearSettings));
        MainNavTest.shown(main);
    }

    @Test
    public void helpFeedbackAndTermsOpenTheirPages() {
        openSettings();
        Intent help = clicked(R.id.mLinearHelp);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(main.getString(R.string.help_url), help.getDataString());
        Intent mail = clicked(R.id.mLinearFeedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.support_email_id), mail.getDataString());
        Intent terms = clicked(R.id.txt_terms);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(AppConfig.baseUrl, terms.getDataString());
    }

    @Test
    public void logOutAsksThenClearsTheSessionAndOpensSignIn() {
        openSettings();
        assertTrue(click(R.id.mLinearLogout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(PreferenceCache.getInstance().get("user_bean", DeviceRecord.class));
        assertNull(shadowOf(main).getNextStartedActivity());

        assertTrue(click(R.id.mLinearLogout));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        assertNull(PreferenceCache.getInstance().get("user_bean", DeviceRecord.class));
        assertEquals(ActivitySignUpOrSignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
