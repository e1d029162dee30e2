/*
 * Opens MainActivity under Robolectric and runs Idle.until on its finishing state, in case it
 * hands off to another screen. If it started one, that activity is built from the recorded intent
 * and takes its place. The decor view is then walked depth-first, and each shown TextView prints a
 * line.
 */
package in.co.lanbefen.free.gems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the launcher activity as the phone would and prints the texts of the screen it lands on. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result is ignored, so a screen that never finishes is still printed, unless it
        // started another activity.
        Idle.until(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            // Only one hand-off is followed, and the started activity receives the intent itself,
            // so its extras reach it.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false if the view or any ancestor is hidden, so text on hidden screens is
        // skipped.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty view prints its hint in brackets, so an empty field hinted Email prints "
            // [Email]".
            System.out.println("  " + text.getText() + (text.length() == 0 ? "[" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
