/*
 * Shared test environment: the backend stand-in (stubs/java/backend) on the address of the app's
 * api_base_url setting, started once and put back to its seed for each test; the AndroidKeyStore
 * stand-in; fresh app singletons (Robolectric gives each test a new Application); and the steps
 * several tests need, such as signing a seeded account in through the app's own AuthApi and
 * SessionManager.
 */
package com.FennoVex.conciergerie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.AuthApiClient;
import com.FennoVex.conciergerie.network.LoginRequest;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.network.TokenPair;
import com.FennoVex.conciergerie.pojo.User;
import com.FennoVex.conciergerie.sync.BusinessSync;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.ZonedDateTime;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import backend.BackendServer;
import keystore.AndroidKeyStoreStandIn;

public final class TestEnv {
    public static final String CONCIERGE = "concierge@example.test";
    public static final String CONCIERGE_PASSWORD = "concierge-pass";
    /** System property slot for the running server, so another Robolectric sandbox can stop it. */
    private static final String RUNNING = "backend.stand-in";
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static BackendServer server;

    private TestEnv() {
    }

    /** For @Before: the server back at its seed, the keystore stand-in, no session of an earlier test. */
    public static BackendServer backend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (server == null) {
            Object running = System.getProperties().get(RUNNING);
            if (running instanceof AutoCloseable) ((AutoCloseable) running).close();
            server = BackendServer.start(context.getString(R.string.api_base_url));
            System.getProperties().put(RUNNING, server);
        }
        // The previous test's session ends as a sign-out ends it, so none of its work runs on.
        SessionManager previous = (SessionManager) field(SessionManager.class, "instance").get(null);
        if (previous != null) previous.clear();
        stopSync();
        server.reset();
        AndroidKeyStoreStandIn.install();
        // The app's singletons still hold the previous test's Application and rate-limit blocks.
        clear(SessionManager.class, "instance", null);
        clear(APIClient.class, "refreshService", null);
        // Screens an earlier test left started would keep the lock open and the foreground sync on.
        clear(AccountProtectedActivity.class, "startedScreens", 0);
        clear(AccountProtectedActivity.class, "unlockedGeneration", Long.MIN_VALUE);
        clear(BusinessSync.class, "foregroundScreens", 0);
        clear(BusinessSync.class, "foreground", null);
        return server;
    }

    /** A sync an earlier test left running is stopped, so it cannot reach this test's server data. */
    private static void stopSync() throws Exception {
        java.lang.reflect.Field active = field(BusinessSync.class, "active");
        Object run = active.get(null);
        if (run == null) return;
        java.lang.reflect.Method stop = run.getClass().getDeclaredMethod("stop");
        stop.setAccessible(true);
        stop.invoke(run);
        for (int i = 0; i < 500 && active.get(null) == run; i++) Thread.sleep(10);
    }

    private static void clear(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        field(owner, name).set(null, value);
    }

    private static java.lang.reflect.Field field(Class<?> owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field slot = owner.getDeclaredField(name);
        slot.setAccessible(true);
        return slot;
    }

    /**
     * Signs in as the login screen does (beginLogin, AuthApi.login, completeLogin), then loads the
     * user with getMe as the home screen does; returns the session generation.
     */
    public static long signIn(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager session = SessionManager.getInstance(context);
        long generation = session.beginLogin();
        AuthApiClient.init(context);
        TokenPair tokens = AuthApiClient.getInstance().login(new LoginRequest(email, password)).execute().body();
        assertTrue(session.completeLogin(generation, tokens));
        User user = APIClient.createApi(context).getMe().execute().body();
        assertTrue(session.setCurrentUser(generation, user));
        return generation;
    }

    /** Runs the main looper (network answers, Room and the sync post there) until the value is there (non-null, not false). */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
        }
        throw new AssertionError("timed out");
    }

    /**
     * Starts MainActivity for the signed-in session and answers its local lock as the host does: a
     * secure device and a successful biometric prompt.
     */
    public static MainActivity openMain() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.localLockUnlock).performClick();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(() -> main.findViewById(R.id.localLockUnlock) == null);
        return main;
    }

    /** The screen MainActivity shows in mainContainer. */
    public static Fragment shown(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /** Presses a button of the dialog shown last; the click reaches its listener through the main looper. */
    public static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the date dialog, then the time dialog, that RentalDatePicker opens. */
    public static void pick(ZonedDateTime value) {
        ((DatePickerDialog) ShadowDialog.getLatestDialog())
                .updateDate(value.getYear(), value.getMonthValue() - 1, value.getDayOfMonth());
        press(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(value.getHour(), value.getMinute());
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Room refuses queries on the main thread, which is the test thread under Robolectric. */
    public static <T> T offMainThread(Callable<T> work) throws Exception {
        return WORKER.submit(work).get();
    }
}
