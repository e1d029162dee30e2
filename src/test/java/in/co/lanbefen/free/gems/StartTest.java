/*
 * Covers the two ways MainActivity leaves at start. With no active network it shows an error alert
 * whose OK finishes the activity. With no signed-in user it starts SignUpActivity and finishes.
 */
package in.co.lanbefen.free.gems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        Idle.destroyParse();
    }

    @Test
    public void noNetworkShowsErrorAndOkClosesTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This must happen before the activity is built, since the alert is already showing once
        // setup() returns.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Internet Connection Error", shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.no_internet), shadowOf(dialog).getMessage());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true and the result is ignored; isFinishing is only checked
        // after this call.
        Idle.until(() -> true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nobodySignedInOpensSignUpAndFinishes() {
        // No Fixtures user is made in this class, so the activity takes the signed-out path.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Idle.until(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
    }
}
