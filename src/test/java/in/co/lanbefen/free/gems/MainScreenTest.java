/*
 * Before each test, a user with a fresh referral code is signed in and MainActivity is built.
 * After each test, Idle.destroyParse runs. The ad stub's show() writes a log line under the tag
 * InterstitialAd, and ShadowLog captures it. Counting those lines before and after a tap or page
 * change tells whether an interstitial appeared. The tests cover the start dialog, the tab and
 * pager link, the share dialog's three targets and the money page's buttons.
 */
package in.co.lanbefen.free.gems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.parse.ParseException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The signed-in main screen: its dialogs, tabs, share dialog, money tab and top-up tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The signed-in user's referral code, which the share test expects inside the sent text.
     */
    private String code;
    private MainActivity activity;

    @Before
    public void start() throws ParseException {
        code = Fixtures.uniqueCode();
        Fixtures.signedInUser(Fixtures.uniqueEmail(), "secret", code);
        // The user must exist before setup() runs onCreate, because StartTest shows that with
        // nobody signed in the activity goes to sign-up and finishes.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Idle.destroyParse();
    }

    /** How many interstitials the ad stand-in has shown. */
    private static int adsShown() {
        // The count only grows as ads are shown, so callers read it before acting and compare
        // afterwards.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    /** Taps the view and runs what it posts; true when an interstitial was shown after it. */
    private static boolean tapShowsAd(android.view.View view) {
        int shown = adsShown();
        view.performClick();
        // The result is true only once the count has risen above the value read before the click.
        return Idle.until(() -> adsShown() > shown);
    }

    @Test
    public void infoDialogTabsAndPagerInStep() {
        // Right after start, the latest dialog is the one the activity opened on launch, and its
        // OK both shows an ad and dismisses it.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(tapShowsAd(info.findViewById(R.id.textViewOk)));
        assertFalse(info.isShowing());

        ActionBar bar = activity.getActionBar();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, bar.getTabCount());
        assertEquals(activity.getString(R.string.title_section_money), bar.getTabAt(2).getText());

        // The baseline is taken after the start dialog's ad, so only tab changes count. Selecting
        // tab 1 must reach shown+1, and paging to 2 must reach shown+2.
        int shown = adsShown();
        bar.selectTab(bar.getTabAt(1));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Idle.until(() -> adsShown() == shown + 1));
        // This is the tag form FragmentPagerAdapter gives page fragments, android:switcher:<pager
        // id>:<position>, so page 1 must hold a TopUpFragment.
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1") instanceof TopUpFragment);

        // Paging must also move the action-bar tab, the reverse of selectTab above. Reaching the
        // money page also opens a dialog and shows another ad.
        pager.setCurrentItem(2);
        assertEquals(2, bar.getSelectedNavigationIndex());
        Dialog money = ShadowDialog.getLatestDialog();
        assertTrue(money.isShowing());
        assertTrue(Idle.until(() -> adsShown() == shown + 2));
        money.findViewById(R.id.textViewOk).performClick();
        assertFalse(money.isShowing());

        pager.setCurrentItem(0);
        assertEquals(0, bar.getSelectedNavigationIndex());
    }

    /**
     * The share button sits in the action bar's custom view. Each choice closes the dialog, so the
     * test reopens it before the next one.
     */
    private Dialog openShare() {
        activity.getActionBar().getCustomView().findViewById(R.id.main_Share).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareDialogSendsTheReferralText() {
        Dialog dialog = openShare();
        dialog.findViewById(R.id.share_whatsapp).performClick();
        assertFalse(dialog.isShowing());
        // No WhatsApp package is registered, so the app only toasts and closes the dialog.
        assertEquals("Whatsapp is not currently installed on your phone", ShadowToast.getTextOfLatestToast());

        // Once the Facebook package is registered, its button sends ACTION_SEND aimed straight at
        // that package.
        Fixtures.install("com.facebook.katana");
        dialog = openShare();
        dialog.findViewById(R.id.share_facebook).performClick();
        Intent sent = Idle.started(activity);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("use my referral code " + code));
        assertFalse(dialog.isShowing());

        // More wraps the text intent in a chooser, so the text is read from its EXTRA_INTENT.
        openShare().findViewById(R.id.share_more).performClick();
        sent = Idle.started(activity);
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent text = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        dialog = openShare();
        dialog.findViewById(R.id.close_imageview).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moneyTabButtonsShowInterstitials() {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        // The money page's buttons exist only after paging, so the test waits for watch_now before
        // tapping.
        Idle.until(() -> activity.findViewById(R.id.watch_now) != null);
        assertTrue(tapShowsAd(activity.findViewById(R.id.watch_now)));
        assertTrue(tapShowsAd(activity.findViewById(R.id.watch_ads)));
    }
}
