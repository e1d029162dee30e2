/*
 * Robolectric tests of the app list on MainActivity, the AppDetailActivity screen, the reward paid
 * once a tried app is installed, and DatabaseHelper's App_Detail rules. They read the list the way
 * it is drawn: each adapter row is a ViewGroup whose visible cells each hold one app item, as
 * MultiItemRowListAdapter builds them. Server rows go through Parse and installed packages through
 * Fixtures. Idle polls the main looper while the list, the amounts and the icons arrive in the
 * background.
 */
package in.co.lanbefen.free.gems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app list, the app detail screen and the reward for a tried app, against the app data stand-in and the Parse Server, and DatabaseHelper's rules. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    /**
     * Set by signIn; paid rows and queries use it as the username.
     */
    private String email;

    @After
    public void tearDown() throws Exception {
        Idle.destroyParse();
    }

    private void signIn() throws ParseException {
        email = Fixtures.uniqueEmail();
        Fixtures.signedInUser(email, email, Fixtures.uniqueCode());
    }

    /** The app items that the list shows, row by row. */
    private static List<View> items(ListView list) {
        // Skips the INVISIBLE cells that pad the last row, so the result holds exactly one view
        // per listed app.
        List<View> items = new ArrayList<View>();
        for (int r = 0; r < list.getAdapter().getCount(); r++) {
            // Each row is built fresh with no convert view, so the items returned are new views,
            // each bound and loading its own icon.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(r, null, list);
            for (int i = 0; i < row.getChildCount(); i++) {
                ViewGroup cell = (ViewGroup) row.getChildAt(i);
                if (cell.getVisibility() == View.VISIBLE) {
                    items.add(cell.getChildAt(0));
                }
            }
        }
        return items;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static ListView openAppList(MainActivity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter appears only once the app list has loaded, so waiting for it marks the list
        // as ready.
        assertTrue(Idle.until(() -> list.getAdapter() != null));
        return list;
    }

    @Test
    public void theListShowsAppsNeitherInstalledNorPaid() throws ParseException {
        signIn();
        // One app is already paid and another is installed; both must be left out of the list.
        ParseObject paid = new ParseObject("PakageAmount");
        paid.put("username", email);
        paid.put("appPakage", "com.example.cricket");
        paid.put("amount", 8);
        paid.save();
        Fixtures.install("com.example.recipes");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openAppList(activity);
        // A row has apps_per_row cells, hidden ones included.
        assertEquals(activity.getResources().getInteger(R.integer.apps_per_row),
                ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildCount());
        List<View> items = items(list);
        // Of the four app records, two remain after removing the paid and the installed apps.
        assertEquals(2, items.size());
        assertEquals("Ludo & Friends", text(items.get(0), R.id.title));
        assertEquals("Earn : Rs 5", text(items.get(0), R.id.app_amount));
        assertEquals("Rail Times", text(items.get(1), R.id.title));
        // The paid row's 8 is the whole balance, shown as "Rs 8".
        assertTrue(Idle.until(() -> "Rs 8".contentEquals(MainActivity.user_total_amount.getText())));

        ImageView icon = items.get(0).findViewById(R.id.app_icon);
        // The first app's icon is saved under its guid, 101, in the appdata folder.
        File saved = new File(Environment.getExternalStorageDirectory(), "appdata/101.jpg");
        // Loading is done once the AsyncDrawable placeholder is replaced; the file on disk shows
        // that the downloaded icon was also saved.
        assertTrue(Idle.until(() -> saved.exists() && !(icon.getDrawable() instanceof AsyncDrawable)));
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void leavingBeforeTheAppsArriveIsSafe() throws ParseException {
        signIn();
        // The app-data AsyncTask is held back until the activity is destroyed and then run. The
        // late result must not crash anything, and the empty view must still get its text.
        PausedExecutorService download = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(download);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView empty = main.get().findViewById(android.R.id.empty);
        main.pause().stop().destroy();
        download.runAll();
        assertTrue(Idle.until(() -> "No more Apps to install".contentEquals(empty.getText())));
    }

    @Test
    public void aListRestoredWithNobodySignedInStillShowsTheApps() throws ParseException {
        signIn();
        Bundle state = new Bundle();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The state is saved while signed in and restored with nobody signed in. All four apps
        // must still be listed, since none is paid or installed.
        main.saveInstanceState(state);
        ParseUser.logOut();
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(4, items(openAppList(restored)).size());
    }

    @Test
    public void aSavedIconIsReadFromStorage() throws Exception {
        signIn();
        File dir = new File(Environment.getExternalStorageDirectory(), "appdata");
        dir.mkdirs();
        // A 7×7 PNG is stored under the name the icon task looks for. A width of 7 afterwards
        // proves the stored file was used instead of a download.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "101.jpg"))) {
            Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView icon = items(openAppList(activity)).get(0).findViewById(R.id.app_icon);
        assertTrue(Idle.until(() -> !(icon.getDrawable() instanceof AsyncDrawable)));
        assertEquals(7, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tryingAnAppAndInstallingItPaysOnce() throws ParseException {
        signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ListView list = openAppList(activity);
        View ludo = items(list).get(0);
        // The tap goes to the item's container, not the row, because MultiItemRowListAdapter
        // disables its rows.
        ludo.findViewById(R.id.app_item_container).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("app_guid", 0));

        AppDetailActivity screen = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
        assertEquals("Ludo & Friends", ((TextView) screen.findViewById(R.id.app_title)).getText().toString());
        assertEquals("5", ((TextView) screen.findViewById(R.id.app_amount)).getText().toString());
        assertEquals("Roll the dice with your friends & family. It's free!",
                ((TextView) screen.findViewById(R.id.app_description)).getText().toString());
        ImageView image = screen.findViewById(R.id.image);
        assertTrue(Idle.until(() -> !(image.getDrawable() instanceof AsyncDrawable)));
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // The Try button opens the package's store page and finishes the screen.
        screen.findViewById(R.id.try_app_button).performClick();
        assertTrue(Idle.until(screen::isFinishing));
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.ludo", store.getDataString());

        // Installing the package and then pausing and resuming MainActivity makes it pay the app's
        // 5 and drop the app from the list, leaving 3 of 4.
        Fixtures.install("com.example.ludo");
        main.pause().resume();
        ParseQuery<ParseObject> paid = ParseQuery.getQuery("PakageAmount")
                .whereEqualTo("username", email).whereEqualTo("appPakage", "com.example.ludo");
        assertTrue(Idle.until(() -> "Rs 5".contentEquals(MainActivity.user_total_amount.getText())
                && items(list).size() == 3));
        // A second resume must not pay again: there is still one PakageAmount row of 5, and Ludo
        // stays off the list.
        main.pause().resume();
        assertEquals(1, paid.count());
        assertEquals(5, paid.getFirst().getInt("amount"));
        for (View item : items(list)) {
            assertFalse("Ludo & Friends".equals(text(item, R.id.title)));
        }
    }

    @Test
    public void theBackButtonLeavesTheDetailScreen() throws ParseException {
        signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second item is opened only to reach a detail screen; offer_back must finish that
        // screen.
        items(openAppList(activity)).get(1).findViewById(R.id.app_item_container).performClick();
        AppDetailActivity screen = Robolectric.buildActivity(AppDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.offer_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGuidIsStoredOnceAndOnlyUnpaidOtherPackagesAreListed() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Inserting the same guid again returns -1, so the guid is stored only once.
        assertTrue(db.InsertData("App_Detail", app(1, "com.example.a", "no"), null) >= 0);
        assertEquals(-1, db.InsertData("App_Detail", app(1, "com.example.b", "no"), null));
        db.InsertData("App_Detail", app(2, "com.example.paid", "yes"), null);
        db.InsertData("App_Detail", app(3, "in.co.lanbefen.free.gems", "no"), null);
        // Of the three rows stored, only guid 1 is listed: guid 2 has in_parse "yes", and guid 3
        // is this app's own package.
        Cursor c = db.getAppDetailTableData();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("com.example.a", c.getString(2));
        c.close();
        // Marking the row "yes" removes it from the listing, leaving 0.
        db.UpdateData("App_Detail", app(1, "com.example.a", "yes"), "pakage=?", new String[] {"com.example.a"});
        c = db.getAppDetailTableData();
        assertEquals(0, c.getCount());
        c.close();
    }

    /**
     * A minimal App_Detail row; the other columns stay unset.
     */
    private static ContentValues app(int guid, String pakage, String inParse) {
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("pakage", pakage);
        values.put("in_parse", inParse);
        return values;
    }
}
