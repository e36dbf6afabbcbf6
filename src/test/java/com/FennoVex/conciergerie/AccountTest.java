/*
 * Robolectric tests that drive the account screen against the backend returned by
 * TestEnv.backend(), checking both the screen and the rows the server stores. Each test signs in,
 * opens MainActivity and reaches the account screen through the home toolbar menu. It then types
 * into fields, clicks, and waits through TestEnv.await for results that arrive asynchronously. The
 * tests cover saving the phone and owner colour, a password mismatch caught on the device versus a
 * wrong current password rejected by the server, and a successful change that ends the session.
 */
package com.FennoVex.conciergerie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.FennoVex.conciergerie.network.AuthApiClient;
import com.FennoVex.conciergerie.network.LoginRequest;
import com.FennoVex.conciergerie.network.SessionManager;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The account screen opened from the home toolbar: profile, owner colour, password, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private MainActivity main;

    /**
     * JUnit runs this before each test, so every test gets its own server reference for row and
     * request-count checks.
     */
    @Before
    public void backend() throws Exception {
        server = TestEnv.backend();
    }

    /**
     * Signs in before the main screen opens, then triggers the toolbar's account action. Callers
     * may look up the account fields only after await returns with the save button present.
     */
    private void openAccount(String email, String password) throws Exception {
        TestEnv.signIn(email, password);
        main = TestEnv.openMain();
        ((Toolbar) main.findViewById(R.id.homeToolbar)).getMenu().performIdentifierAction(R.id.action_account, 0);
        TestEnv.await(() -> main.findViewById(R.id.accountSave));
    }

    private void type(int field, String text) {
        ((EditText) main.findViewById(field)).setText(text);
    }

    /**
     * Depth-first search that returns the first ColorPickerView found, or null. A view that is not
     * a ViewGroup fails the loop test at once, so a leaf ends the recursion.
     */
    private static ColorPickerView picker(View view) {
        if (view instanceof ColorPickerView) return (ColorPickerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ColorPickerView found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void anOwnerSavesTheProfileAndColourThenSignsOut() throws Exception {
        openAccount("owner@example.test", "owner-pass");
        type(R.id.accountPhone, "0611111111");
        TextView color = main.findViewById(R.id.accountColor);
        // Before any change, the label shows the default colour formatted into
        // account_color_value.
        assertEquals(context.getString(R.string.account_color_value, "#3366CC"), color.getText().toString());
        color.performClick();
        TestEnv.await(() -> picker(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
                .selectByHsvColor(0xFFCC3366);
        TestEnv.press(DialogInterface.BUTTON_POSITIVE);
        // Pulls the six-digit hex code out of the label. If nothing matches, replaceAll returns
        // the whole text, which still has to differ from the default.
        String chosen = color.getText().toString().replaceAll(".*(#[0-9A-F]{6}).*", "$1");
        assertNotEquals("#3366CC", chosen);

        main.findViewById(R.id.accountSave).performClick();
        String saved = context.getString(R.string.account_profile_saved);
        TestEnv.await(() -> saved.contentEquals(((TextView) main.findViewById(R.id.accountStatus)).getText()));
        // The assertions expect the signed-in owner to be users row 2 and proprietaires row 1 in
        // the backend data.
        assertEquals("0611111111", server.row("users", 2).get("telephone").getAsString());
        assertEquals(chosen, server.row("proprietaires", 1).get("couleur").getAsString());

        main.findViewById(R.id.accountLogout).performClick();
        // Signing out must both drop the stored credentials and start AuthActivity.
        assertFalse(SessionManager.getInstance(context).hasCredentials());
        assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The first click, with unequal new passwords, only sets an error on the repeat field. The
     * later request count of exactly 1 shows that this click sent nothing to the server.
     */
    @Test
    public void aMismatchedRepeatIsCaughtAndAWrongCurrentPasswordIsReportedFromTheServer() throws Exception {
        openAccount(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        type(R.id.accountCurrentPassword, "not-my-password");
        type(R.id.accountNewPassword, "harbour-lights-9");
        type(R.id.accountRepeatPassword, "harbour-lights-8");
        main.findViewById(R.id.accountChangePassword).performClick();
        assertEquals(context.getString(R.string.account_password_mismatch),
                ((EditText) main.findViewById(R.id.accountRepeatPassword)).getError().toString());

        type(R.id.accountRepeatPassword, "harbour-lights-9");
        main.findViewById(R.id.accountChangePassword).performClick();
        String incorrect = context.getString(R.string.account_incorrect_password);
        TestEnv.await(() -> incorrect.contentEquals(((TextView) main.findViewById(R.id.accountStatus)).getText()));
        assertEquals(1, server.requestCount("POST me/password"));
        // A password the server rejects leaves the session signed in.
        assertTrue(SessionManager.getInstance(context).hasCredentials());
    }

    /**
     * After a successful change the app clears its credentials. The direct login call with the new
     * password then returns 200, which proves the server stored the new password.
     */
    @Test
    public void aChangedPasswordSignsOutAndIsTheOneTheServerAccepts() throws Exception {
        openAccount(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        type(R.id.accountCurrentPassword, TestEnv.CONCIERGE_PASSWORD);
        type(R.id.accountNewPassword, "harbour-lights-9");
        type(R.id.accountRepeatPassword, "harbour-lights-9");
        main.findViewById(R.id.accountChangePassword).performClick();

        String changed = context.getString(R.string.account_password_changed);
        TestEnv.await(() -> changed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SessionManager.getInstance(context).hasCredentials());
        assertEquals(200, AuthApiClient.getInstance().login(new LoginRequest(TestEnv.CONCIERGE, "harbour-lights-9"))
                .execute().code());
    }
}
