/*
 * Robolectric tests of how the app decides between sign-in and the main screen, and of what guards
 * the main screen afterwards. They cover launch routing with and without a session, a refused
 * sign-in and the reset-link dialog, and an unverified account. They also cover the local lock
 * with and without a secure device, and the offline-access countdown driven by ShadowSystemClock.
 * Each test uses the backend from TestEnv.backend() and reads outcomes from Robolectric shadows:
 * the next started activity, the latest dialog or toast, and request counts on the server.
 */
package com.FennoVex.conciergerie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.FennoVex.conciergerie.network.AuthApiClient;
import com.FennoVex.conciergerie.network.SessionManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** Launch routing, the sign-in form, the local lock and the offline-access expiry. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void backend() throws Exception {
        server = TestEnv.backend();
    }

    /**
     * Robolectric's getNextStartedActivity takes the intent off the queue, so each call reads the
     * next start.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * With no session, the launcher routes to AuthActivity and finishes itself. After signIn, a
     * new launcher routes to MainActivity instead.
     */
    @Test
    public void launchOpensSignInWithoutASessionAndTheMainScreenWithOne() throws Exception {
        Activity first = Robolectric.setupActivity(LauncherActivity.class);
        assertEquals(AuthActivity.class.getName(), started(first));
        assertTrue(first.isFinishing());

        TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        assertEquals(MainActivity.class.getName(), started(Robolectric.setupActivity(LauncherActivity.class)));
    }

    /**
     * A wrong password shows error_api_access and stores no credentials. The help dialog's second
     * choice then sends exactly one reset-link request.
     */
    @Test
    public void aRefusedSignInIsReportedAndALinkRequestReachesTheServer() throws Exception {
        AuthActivity auth = Robolectric.setupActivity(AuthActivity.class);
        EditText email = TestEnv.await(() -> auth.findViewById(R.id.pEmail));
        TextView status = auth.findViewById(R.id.lblError);
        email.setText(TestEnv.CONCIERGE);
        ((EditText) auth.findViewById(R.id.pPassword)).setText("wrong-pass");
        auth.findViewById(R.id.btnLogin).performClick();
        String refused = context.getString(R.string.error_api_access);
        TestEnv.await(() -> refused.contentEquals(status.getText()));
        assertFalse(SessionManager.getInstance(context).hasCredentials());

        auth.findViewById(R.id.accountLinkHelp).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks position 1 with id 1; the test expects the reset request to be at that position.
        choices.performItemClick(null, 1, 1);
        String sent = context.getString(R.string.account_link_sent);
        TestEnv.await(() -> sent.contentEquals(status.getText()));
        assertEquals(1, server.requestCount("POST auth/links/reset"));
    }

    @Test
    public void anUnverifiedAccountIsAskedToFollowItsLinkFirst() throws Exception {
        AuthActivity auth = Robolectric.setupActivity(AuthActivity.class);
        JsonObject account = new JsonObject();
        // Builds the registration body from key/value pairs. The 201 below shows the account was
        // created but not yet verified.
        for (String[] pair : new String[][] {{"type", "PROPRIETAIRE"}, {"nom", "Roux"}, {"prenom", "Léa"},
                {"email", "lea@example.test"}, {"password", "lea-pass-1"}, {"codeSynchro", "PORT-2025"}}) {
            account.addProperty(pair[0], pair[1]);
        }
        assertEquals(201, AuthApiClient.getInstance().register(account).execute().code());
        EditText email = TestEnv.await(() -> auth.findViewById(R.id.pEmail));
        email.setText("lea@example.test");
        ((EditText) auth.findViewById(R.id.pPassword)).setText("lea-pass-1");
        auth.findViewById(R.id.btnLogin).performClick();
        String verify = context.getString(R.string.account_verify_first);
        TestEnv.await(() -> verify.contentEquals(((TextView) auth.findViewById(R.id.lblError)).getText()));
        assertFalse(SessionManager.getInstance(context).hasCredentials());
    }

    /**
     * Without setIsDeviceSecure(true), the lock shows the setup message and its button opens the
     * security settings. The content stays invisible.
     */
    @Test
    public void withoutADeviceLockTheLockAsksToSetOneUp() throws Exception {
        TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(context.getString(R.string.local_lock_setup_message),
                ((TextView) main.findViewById(R.id.localLockMessage)).getText().toString());
        main.findViewById(R.id.localLockUnlock).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mainContainer).getVisibility());
    }

    /**
     * On a secure device the content stays invisible until a biometric succeeds. After that the
     * unlock button leaves the view tree.
     */
    @Test
    public void theLockOpensWithABiometricReturnsWhenTheAppIsLeftAndCanSignOut() throws Exception {
        TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        View content = main.findViewById(R.id.mainContainer);
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertEquals(context.getString(R.string.local_lock_message),
                ((TextView) main.findViewById(R.id.localLockMessage)).getText().toString());

        main.findViewById(R.id.localLockUnlock).performClick();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        TestEnv.await(() -> main.findViewById(R.id.localLockUnlock) == null);
        assertEquals(View.VISIBLE, content.getVisibility());

        // Leaving the app and coming back brings the lock back.
        screen.pause().stop().start().resume();
        View unlock = main.findViewById(R.id.localLockUnlock);
        assertNotNull(unlock);
        ((ViewGroup) unlock.getParent()).getChildAt(2).performClick();
        TestEnv.press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(SessionManager.getInstance(context).hasCredentials());
        assertEquals(AuthActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineAccessWarnsThenBlocksUntilTheServerConfirmsTheAccount() throws Exception {
        // A known boot lets the elapsed clock measure the time offline.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, 1);
        TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored after the app has run offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = TestEnv.openMain();

        // Thirteen hours offline produce the warning formatted with 11 and 0. Eleven hours more
        // bring up the blocking dialog, with the lock shown.
        ShadowSystemClock.advanceBy(Duration.ofHours(13));
        String warning = context.getString(R.string.offline_access_warning, 11, 0);
        TestEnv.await(() -> warning.equals(ShadowToast.getTextOfLatestToast()));

        ShadowSystemClock.advanceBy(Duration.ofHours(11));
        Dialog blocker = TestEnv.await(ShadowDialog::getLatestDialog);
        assertTrue(blocker.isShowing());
        assertNotNull(main.findViewById(R.id.localLockUnlock));

        // Retry once back online: the sync confirms the account and both the blocker and the lock go.
        shadowOf(network).setActiveNetworkInfo(online);
        // The retry control is found by position: the second child of the first view in the
        // dialog's content.
        ViewGroup panel = (ViewGroup) ((ViewGroup) blocker.findViewById(android.R.id.content)).getChildAt(0);
        panel.getChildAt(1).performClick();
        TestEnv.await(() -> !blocker.isShowing());
        assertNull(main.findViewById(R.id.localLockUnlock));
    }
}
