/*
 * Polls for conditions that background work makes true. until pumps the main looper, checks the
 * condition, then sleeps 20 ms, for up to 20 seconds; started builds on it. destroyParse resets
 * the Parse SDK between tests.
 */
package in.co.lanbefen.free.gems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for callbacks that background work posts. */
final class Idle {

    private Idle() {
    }

    static boolean until(BooleanSupplier condition) {
        // Twenty seconds covers round trips to the Parse Server. On timeout until returns false,
        // and callers assert on that.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs the posted callbacks before each check, because results from background threads
            // reach the views only through the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The next activity that the activity starts, once it has started one; null when none. */
    static Intent started(Activity activity) {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep a value. getNextStartedActivity consumes the
        // intent, so it is kept on the pass that finds it.
        until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Parse.initialize throws when called twice, and Robolectric makes an Application per test. */
    static void destroyParse() throws Exception {
        // Parse's destroy method is not public, so it is reached by reflection.
        java.lang.reflect.Method destroy = com.parse.Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }
}
