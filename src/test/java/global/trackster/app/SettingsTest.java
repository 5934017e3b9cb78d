/*
 * Opens the settings fragment from MainActivity's Settings entry and checks its links and log-out.
 * clicked taps a view and returns the next intent the main activity started, so each check reads
 * only what that tap started. Log-out shows a dialog: cancel dismisses it and keeps the session,
 * while confirm clears the stored session, opens sign-in and finishes main.
 */
package global.trackster.app;

import static global.trackster.TestSession.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppConfig;
import global.trackster.Activity.ActivitySignUpOrSignIn;
import global.trackster.Activity.MainActivity;
import global.trackster.R;

/** The settings screen of the main screen, with its log-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity main;

    private Intent clicked(int id) {
        click(main.findViewById(id));
        return shadowOf(main).getNextStartedActivity();
    }

    private void openSettings() {
        main = MainNavTest.startMain();
        // Discards any intent queued during startup so clicked later reads only the ones caused by
        // taps.
        shadowOf(main).getNextStartedActivity();
        click(main.findViewById(R.id.linearSettings));
        // Idles and asserts the settings fragment has a view before the tests look up its rows.
        shown(main);
    }

    @Test
    public void helpFeedbackAndTermsOpenTheirPages() {
        openSettings();
        Intent help = clicked(R.id.mLinearHelp);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(main.getString(R.string.help_url), help.getDataString());
        Intent mail = clicked(R.id.mLinearFeedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Feedback opens a mailto: URI built from support_email_id.
        assertEquals("mailto:" + main.getString(R.string.support_email_id), mail.getDataString());
        Intent terms = clicked(R.id.txt_terms);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // Terms opens AppConfig.baseUrl itself.
        assertEquals(AppConfig.baseUrl, terms.getDataString());
    }

    @Test
    public void logOutAsksThenClearsTheSessionAndOpensSignIn() {
        openSettings();
        click(main.findViewById(R.id.mLinearLogout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must dismiss the dialog without touching the stored session or starting anything.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(session());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main.findViewById(R.id.mLinearLogout));
        // The second attempt confirms through the newly shown dialog, which is now the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        assertNull(session());
        assertEquals(ActivitySignUpOrSignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
