package uk.co.beldanor.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.karumi.dexter.DexterActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import uk.co.beldanor.dispatch.DispatchServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the dispatch server stand-in on the port of the app's TESTING base URL, a
 * device with Play services, and waiting for the app's timers and background tasks.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static DispatchServer startServer() throws IOException {
        return DispatchServer.start(18089, new File("stubs/dispatch-data.txt"));
    }

    public static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /**
     * Runs the main looper (its delayed messages too) until the condition holds, for at most ten
     * seconds, so that AsyncTask work on its own threads can come back.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next screen the app opened, passing over the permission screen that Dexter opens.
     */
    public static Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(DexterActivity.class.getName()));
        return intent;
    }

    /**
     * Waits until the app opens a screen other than Dexter's and returns it, or null.
     */
    public static Intent awaitNextStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    public static boolean opened(Intent intent, Class<? extends Activity> screen) {
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(screen.getName());
    }
}
