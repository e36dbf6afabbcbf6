/*
 * Keeps every screen that extends it behind an overlay panel drawn over its content, and behind a
 * full-screen dialog while offline access has lapsed. onStart checks the session and either sends
 * the user to sign-in or calls updateGate, onResume starts a self-rescheduling offline check on
 * the main looper, and onStop raises the overlay again. The static unlockedGeneration and
 * startedScreens are shared by every instance. Both unlock paths, BiometricPrompt and the
 * confirm-credential intent, end in unlock(), which checks the session again before recording the
 * generation.
 */
package com.FennoVex.conciergerie;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.sync.BusinessSync;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Hides the Activity's content behind a local lock until the user authenticates with a strong
 * biometric or the device credential. The unlock is shared by all screens of the current session
 * and is dropped once no screen is started any more. While the session requires online
 * verification, a blocking dialog is shown instead.
 */
public abstract class AccountProtectedActivity extends AppCompatActivity {
    /**
     * Generation of the session last unlocked, with Long.MIN_VALUE as the locked state; static, so
     * an unlock on one screen lets every screen holding the same generation drop its overlay in
     * updateGate.
     */
    private static long unlockedGeneration = Long.MIN_VALUE;
    /**
     * Number of instances currently between onStart and onStop in the process; when onStop brings
     * it to zero the shared unlock is reset, so returning later asks for authentication again.
     */
    private static int startedScreens;
    private SessionManager sessions;
    private Dialog offlineBlocker;
    private FrameLayout content;
    private View gate;
    private CancellationSignal biometric;
    /**
     * Main-looper handler so each tick runs on the UI thread; offlineTick is a single stored
     * Runnable so removeCallbacks can find and cancel the pending tick.
     */
    private final Handler offlineTimer = new Handler(Looper.getMainLooper());
    private final Runnable offlineTick = this::checkOfflineAccess;
    /**
     * Session generation captured in onCreate; once the session manager moves past it,
     * isGenerationCurrent turns false and the screen redirects to sign-in instead of unlocking.
     */
    private long generation;
    /**
     * Visibility of each content child saved by showGate, restored by index in hideGate so views
     * that were already GONE stay GONE.
     */
    private int[] previousVisibility;
    private boolean prompting;
    private boolean resumed;
    private boolean syncing;
    /**
     * Set once by openSignIn; afterwards offline checks, prompts and further redirects are
     * refused.
     */
    private boolean leaving;
    /**
     * Only RESULT_OK unlocks; any other result just clears prompting so the unlock button works
     * again.
     */
    private final ActivityResultLauncher<Intent> credential = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                prompting = false;
                if (result.getResultCode() == RESULT_OK) unlock();
            });
    /**
     * Coming back from security settings re-runs updateGate, since a newly set screen lock
     * switches the overlay from setup wording to unlock wording.
     */
    private final ActivityResultLauncher<Intent> settings =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> updateGate());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keep the screen out of screenshots and recent-task thumbnails.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        sessions = SessionManager.getInstance(this);
        generation = sessions.getSessionGeneration();
        // Changes in the online-verification state re-run the offline check; a changed active
        // session whose generation no longer matches sends this screen to sign-in.
        sessions.observeOnlineVerification().observe(this, ready -> checkOfflineAccess());
        sessions.observeActiveSession().observe(this, session -> {
            if (!sessions.isGenerationCurrent(generation)) openSignIn();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counted before the early return below, so the decrement in onStop always has a matching
        // increment.
        startedScreens++;
        // With no credentials or a stale generation the overlay goes up first, so content is never
        // shown, and then the screen leaves.
        if (!sessions.hasCredentials() || !sessions.isGenerationCurrent(generation)) {
            showGate();
            openSignIn();
            return;
        }
        updateGate();
        BusinessSync.enterForeground(this);
        // Remembers that enterForeground was called so onStop calls leaveForeground only once and
        // only after it.
        syncing = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        checkOfflineAccess();
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Ticks stop while paused and the blocker is dismissed; showOfflineBlocker only runs while
        // resumed, and the next onResume checks again.
        offlineTimer.removeCallbacks(offlineTick);
        hideOfflineBlocker();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (syncing) {
            syncing = false;
            BusinessSync.leaveForeground();
        }
        if (--startedScreens == 0) {
            unlockedGeneration = Long.MIN_VALUE;
        }
        // Raised on every stop so the content is already hidden when the screen comes back; the
        // next onStart's updateGate decides whether to remove it.
        showGate();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels any biometric prompt still showing so its callback does not reach a destroyed
        // activity.
        if (biometric != null) {
            biometric.cancel();
            biometric = null;
        }
        super.onDestroy();
    }

    /**
     * Removes the pending tick first so at most one is ever queued, and returns without
     * rescheduling while paused, leaving or stale, which ends the loop. A positive warning is
     * shown as hours and minutes, for example 135 minutes as 2 and 15.
     */
    private void checkOfflineAccess() {
        offlineTimer.removeCallbacks(offlineTick);
        if (!resumed || leaving || !sessions.isGenerationCurrent(generation)) return;
        updateGate();
        int warningMinutes = sessions.takeOfflineWarningMinutes();
        if (warningMinutes > 0) {
            Toast.makeText(this, getString(R.string.offline_access_warning,
                    warningMinutes / 60, warningMinutes % 60), Toast.LENGTH_LONG).show();
        }
        offlineTimer.postDelayed(offlineTick, sessions.nextOfflineCheckDelay());
    }

    /**
     * Online verification wins: overlay plus blocker, the blocker only while resumed. Otherwise
     * the overlay comes off only if this generation equals the shared unlocked one and the device
     * still has a secure lock. If the user removed the screen lock, isDeviceSecure is false, so
     * the overlay stays with setup wording, and authenticate opens security settings.
     */
    private void updateGate() {
        if (sessions.requiresOnlineVerification()) {
            showGate();
            if (resumed) showOfflineBlocker();
            return;
        }
        hideOfflineBlocker();
        if (unlockedGeneration == generation && deviceGuard().isDeviceSecure()) hideGate();
        else {
            showGate();
            TextView message = gate.findViewById(R.id.localLockMessage);
            MaterialButton action = gate.findViewById(R.id.localLockUnlock);
            boolean secure = deviceGuard().isDeviceSecure();
            message.setText(secure ? R.string.local_lock_message : R.string.local_lock_setup_message);
            action.setText(secure ? R.string.local_lock_unlock : R.string.local_lock_setup);
        }
    }

    /**
     * Returns at once if an overlay exists, so repeated calls never stack panels or overwrite the
     * saved visibilities.
     */
    private void showGate() {
        if (gate != null) return;
        content = findViewById(android.R.id.content);
        if (content == null) return;
        previousVisibility = new int[content.getChildCount()];
        for (int i = 0; i < previousVisibility.length; i++) {
            View child = content.getChildAt(i);
            previousVisibility[i] = child.getVisibility();
            // INVISIBLE rather than GONE keeps the layout size of the hidden views unchanged.
            child.setVisibility(View.INVISIBLE);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp converted to pixels; at density 2.75 this rounds to 66 px.
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(MaterialColors.getColor(this,
                com.google.android.material.R.attr.colorSurface, 0));
        // A clickable panel takes the touches so they never reach the hidden views below.
        layout.setClickable(true);
        TextView message = new TextView(this);
        // Fixed IDs let updateGate find and retitle the message and button later.
        message.setId(R.id.localLockMessage);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 0, 0, padding);
        message.setText(R.string.local_lock_message);
        message.setTextAppearance(com.google.android.material.R.style.TextAppearance_Material3_TitleMedium);
        layout.addView(message);
        MaterialButton unlock = new MaterialButton(this);
        unlock.setId(R.id.localLockUnlock);
        unlock.setText(R.string.local_lock_unlock);
        unlock.setOnClickListener(view -> authenticate());
        layout.addView(unlock);
        MaterialButton logout = new MaterialButton(this, null,
                com.google.android.material.R.attr.materialButtonOutlinedStyle);
        logout.setText(R.string.logout);
        logout.setOnClickListener(view -> confirmSignOut());
        layout.addView(logout);
        gate = layout;
        // Appended after the saved children, so indices 0 to n-1 still match previousVisibility
        // when hideGate restores them.
        content.addView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void hideGate() {
        if (gate == null) return;
        // The overlay is removed before restoring, so the loop sees the same children by index as
        // showGate saved.
        content.removeView(gate);
        gate = null;
        for (int i = 0; i < previousVisibility.length; i++) {
            content.getChildAt(i).setVisibility(previousVisibility[i]);
        }
    }

    private void showOfflineBlocker() {
        // At most one blocker, and none on a finishing activity.
        if (offlineBlocker != null || isFinishing()) return;
        Dialog dialog = new Dialog(this, android.R.style.Theme_Material_NoActionBar);
        // Not cancelable, so back or an outside touch cannot dismiss it; only hideOfflineBlocker
        // does.
        dialog.setCancelable(false);
        // The dialog has its own window, so it needs FLAG_SECURE too.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(MaterialColors.getColor(this,
                com.google.android.material.R.attr.colorSurface, 0));
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 0, 0, padding);
        message.setText(R.string.offline_access_expired);
        message.setTextAppearance(com.google.android.material.R.style.TextAppearance_Material3_TitleMedium);
        layout.addView(message);
        MaterialButton retry = new MaterialButton(this);
        retry.setText(R.string.offline_access_retry);
        retry.setOnClickListener(view -> {
            // A sync is requested only when online; otherwise a short toast explains why nothing
            // happens.
            if (BusinessSync.isOnline(this)) BusinessSync.request(this);
            else Toast.makeText(this, R.string.sync_offline, Toast.LENGTH_SHORT).show();
        });
        layout.addView(retry);
        MaterialButton logout = new MaterialButton(this, null,
                com.google.android.material.R.attr.materialButtonOutlinedStyle);
        logout.setText(R.string.logout);
        logout.setOnClickListener(view -> confirmSignOut());
        layout.addView(logout);
        dialog.setContentView(layout);
        offlineBlocker = dialog;
        dialog.show();
        // Stretches the dialog window to full screen so nothing behind it shows.
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void confirmSignOut() {
        new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.local_lock_confirm_logout)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.logout, (dialog, which) -> {
                    // The session is cleared before openSignIn, so the sign-in screen starts
                    // without credentials.
                    sessions.clear();
                    openSignIn();
                }).show();
    }

    private void hideOfflineBlocker() {
        if (offlineBlocker == null) return;
        offlineBlocker.dismiss();
        offlineBlocker = null;
    }

    private KeyguardManager deviceGuard() {
        return getSystemService(KeyguardManager.class);
    }

    /**
     * Chooses a path: blocker when online verification is due, security settings without a device
     * lock, the credential intent below Android P, and BiometricPrompt otherwise. From Android R
     * the prompt itself offers strong biometric or device credential. On P and Q a negative button
     * and non-cancel errors fall back to the credential intent.
     */
    private void authenticate() {
        if (prompting || leaving) return;
        if (sessions.requiresOnlineVerification()) {
            showOfflineBlocker();
            return;
        }
        KeyguardManager guard = deviceGuard();
        if (!guard.isDeviceSecure()) {
            settings.launch(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            confirmDeviceCredential();
            return;
        }
        // Set before the prompt is built so a second tap on unlock is ignored while it is showing.
        prompting = true;
        biometric = new CancellationSignal();
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(this)
                .setTitle(getString(R.string.local_lock_unlock));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // With DEVICE_CREDENTIAL allowed the prompt offers its own credential option, so no
            // negative button is set on this branch.
            builder.setAllowedAuthenticators(BiometricManager.Authenticators.DEVICE_CREDENTIAL
                    | BiometricManager.Authenticators.BIOMETRIC_STRONG);
        } else {
            builder.setNegativeButton(getString(R.string.local_lock_use_credential), getMainExecutor(),
                    (dialog, which) -> {
                        prompting = false;
                        confirmDeviceCredential();
                    });
        }
        builder.build().authenticate(biometric, getMainExecutor(),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        prompting = false;
                        unlock();
                    }

                    @Override
                    public void onAuthenticationError(int error, CharSequence message) {
                        prompting = false;
                        // User or system cancellation is respected; other errors before R fall
                        // back to the device credential unless the activity is finishing.
                        if (!isFinishing() && Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                                && error != BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                                && error != BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                            confirmDeviceCredential();
                        }
                    }
                });
    }

    @SuppressWarnings("deprecation")
    private void confirmDeviceCredential() {
        // Guards against a second launch; the negative-button path clears prompting before calling
        // here.
        if (prompting) return;
        Intent intent = deviceGuard().createConfirmDeviceCredentialIntent(
                getString(R.string.local_lock_unlock), getString(R.string.local_lock_message));
        // A null intent means no credential can be confirmed, so prompting stays false and nothing
        // is launched.
        if (intent == null) return;
        prompting = true;
        credential.launch(intent);
    }

    private void unlock() {
        // The session may have changed while the prompt was up; a success for an old generation or
        // with cleared credentials leads to sign-in instead.
        if (!sessions.isGenerationCurrent(generation) || !sessions.hasCredentials()) {
            openSignIn();
            return;
        }
        // Stored in the static so other started screens of this generation also unlock on their
        // next updateGate.
        unlockedGeneration = generation;
        updateGate();
    }

    private void openSignIn() {
        // One-shot: the first call wins and later calls return, so sign-in is opened once.
        if (leaving) return;
        leaving = true;
        hideOfflineBlocker();
        showGate();
        Intent intent = new Intent(this, AuthActivity.class);
        // NEW_TASK with CLEAR_TASK removes every screen in the task, so back cannot return to a
        // protected screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
