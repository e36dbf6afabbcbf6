/*
 * The start command, not a test: runs the app the way its host runs it on this machine. It starts
 * the backend stand-in (stubs/java/backend) on the app's api_base_url and the AndroidKeyStore
 * stand-in, launches LauncherActivity under Robolectric, follows the screens it opens, prints the
 * screen reached and saves a PNG of it under target/start/. With -Dstart.email and
 * -Dstart.password it first signs in on the sign-in screen and answers the device lock as the host
 * does (a secure device, a successful biometric prompt), so the home screen is reached and saved
 * too. -Dstart.wait=SECONDS keeps the backend up afterwards. See README.md.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.FennoVex.conciergerie.LauncherActivity;
import com.FennoVex.conciergerie.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import keystore.AndroidKeyStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(app.getString(R.string.api_base_url));
        AndroidKeyStoreStandIn.install();
        // The host's device: a screen lock is set, so the app's local lock can be answered.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        try {
            Activity screen = next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
            save(screen, "launch");
            String email = System.getProperty("start.email");
            if (email == null) return;
            ((TextView) screen.findViewById(R.id.pEmail)).setText(email);
            ((TextView) screen.findViewById(R.id.pPassword)).setText(System.getProperty("start.password", ""));
            screen.findViewById(R.id.btnLogin).performClick();
            Activity signIn = screen;
            if (!idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null)) {
                save(signIn, "sign-in");
                return;
            }
            screen = next(signIn);
            View unlock = screen.findViewById(R.id.localLockUnlock);
            if (unlock != null) {
                unlock.performClick();
                idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
                ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            }
            idleUntil(() -> false);
            save(screen, "home");
            long wait = Long.getLong("start.wait", 0);
            if (wait > 0) Thread.sleep(wait * 1000);
        } finally {
            server.close();
        }
    }

    /** Follows the screens a screen opens, up to the one that stays. */
    private Activity next(Activity screen) {
        idleUntil(() -> false);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // A system screen (the notification permission request) is the host's, not the app's.
            if (intent.getComponent() == null) continue;
            try {
                Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screen = Robolectric.buildActivity(target, intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idleUntil(() -> false);
        }
        return screen;
    }

    /** Runs the main looper (network answers arrive on it) for up to 3 s or until done. */
    private static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 3000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    private static void save(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("START: " + name + " reached " + screen.getClass().getSimpleName()
                + ", saved " + out.getAbsolutePath());
    }
}
