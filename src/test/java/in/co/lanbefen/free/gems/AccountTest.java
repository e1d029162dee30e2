/*
 * Robolectric tests that drive the sign-up screen through its fields and buttons, then check the
 * users and amount rows on a running Parse Server. Each test reaches SignUpActivity the way the
 * app does: MainActivity starts and finishes, and the intent it started is replayed into a new
 * activity. Fixtures makes e-mails and codes unique to the run, so rows left on the server earlier
 * don't collide. Idle pumps the main looper while server calls finish in the background, and Parse
 * is torn down after every test so the next test can initialize it again.
 */
package in.co.lanbefen.free.gems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up, signing in again, referral codes and the balance, against the running Parse Server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void tearDown() throws Exception {
        Idle.destroyParse();
    }

    /** The phone holds an account for email (none when null); the app starts and lands on sign-up. */
    private SignUpActivity openSignUp(String email) {
        // When an account is present, its e-mail fills the e-mail field; with null the phone has
        // no account and the field stays editable.
        if (email != null) {
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                    .addAccount(new Account(email, "com.google"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for MainActivity to finish. getNextStartedActivity then gives the intent it
        // started, which becomes the sign-up screen.
        assertTrue(Idle.until(main::isFinishing));
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
    }

    /**
     * The e-mail is not set here; it comes from the phone's account through openSignUp.
     */
    private static void signUp(SignUpActivity activity, String mobile, String refCode) {
        ((EditText) activity.findViewById(R.id.nameField)).setText("Asha");
        ((EditText) activity.findViewById(R.id.usernameField)).setText(mobile);
        ((EditText) activity.findViewById(R.id.refCodeField)).setText(refCode);
        activity.findViewById(R.id.signupButton).performClick();
    }

    private static void assertDialog(int title, int message, Activity activity) {
        // Reads the newest dialog that Robolectric recorded, so it must run after the click that
        // shows the error, with no other dialog in between.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(title), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage());
    }

    @Test
    public void withNoAccountTheEmailIsTypedAndBlankFieldsShowTheSignupError() {
        SignUpActivity activity = openSignUp(null);
        assertNotNull(((EditText) activity.findViewById(R.id.emailField)).getKeyListener());
        signUp(activity, "9876543210", "");
        assertDialog(R.string.signup_error_title, R.string.singup_error_message, activity);
    }

    @Test
    public void mobileOfFiveDigitsIsInvalid() {
        SignUpActivity activity = openSignUp(Fixtures.uniqueEmail());
        signUp(activity, "98765", "");
        assertDialog(R.string.login_error_title, R.string.invalid_mobile_number, activity);
    }

    @Test
    public void signUpCreatesTheUserAndOpensMain() throws ParseException {
        String email = Fixtures.uniqueEmail();
        SignUpActivity activity = openSignUp(email);
        EditText emailField = activity.findViewById(R.id.emailField);
        assertEquals(email, emailField.getText().toString());
        // A null key listener means the e-mail taken from the account cannot be edited.
        assertNull(emailField.getKeyListener());

        signUp(activity, "9876543210", "");
        Intent next = Idle.started(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The user is stored with the e-mail as username, a code of three capital letters and five
        // digits, the Android id under imei, and a fixed register_from value.
        ParseUser user = ParseUser.getQuery().whereEqualTo("username", email).getFirst();
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        assertEquals("9876543210", user.getString("mobile"));
        assertEquals("Asha", user.getString("name"));
        assertTrue(user.getString("user_code").matches("[A-Z]{3}[0-9]{5}"));
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                user.getString("imei"));
        assertEquals("Earn Talktime", user.getString("register_from"));
        ParseUser.logOut();
        // Logging in with the e-mail as the password must fail, so the password the app sets is
        // not the e-mail.
        assertEquals(ParseException.OBJECT_NOT_FOUND,
                assertThrows(ParseException.class, () -> ParseUser.logIn(email, email)).getCode());
    }

    @Test
    public void theSameEmailAgainSignsThatUserIn() throws ParseException {
        String email = Fixtures.uniqueEmail();
        SignUpActivity first = openSignUp(email);
        signUp(first, "9876543210", "");
        Idle.started(first);
        String id = ParseUser.getCurrentUser().getObjectId();
        ParseUser.logOut();

        // The same e-mail on a fresh sign-up screen must sign the existing user in: the object id
        // matches and there is still only one user with that username.
        SignUpActivity activity = openSignUp(email);
        signUp(activity, "9876543210", "");
        Intent next = Idle.started(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, ParseUser.getCurrentUser().getObjectId());
        assertEquals(1, ParseUser.getQuery().whereEqualTo("username", email).count());
    }

    @Test
    public void aFailedSignInShowsTheError() throws ParseException {
        String email = Fixtures.uniqueEmail();
        // The e-mail is already taken under a password that differs from the app's, so the app's
        // sign-in is refused.
        Fixtures.signedInUser(email, "another password", Fixtures.uniqueCode());
        ParseUser.logOut();

        assertSignUpFails(openSignUp(email));
    }

    @Test
    public void anEmailHeldUnderAnotherUsernameShowsTheError() throws ParseException {
        String email = Fixtures.uniqueEmail();
        // Only the e-mail field matches here, since this user's username is a code, yet the
        // sign-up must still end in the error.
        ParseUser other = new ParseUser();
        other.setUsername(Fixtures.uniqueCode());
        other.setPassword("secret");
        other.setEmail(email);
        other.signUp();
        ParseUser.logOut();

        assertSignUpFails(openSignUp(email));
    }

    private static void assertSignUpFails(SignUpActivity activity) {
        signUp(activity, "9876543210", "");
        String title = activity.getString(R.string.signup_error_title);
        // The failure arrives from a background server call, so the test waits for the error
        // title. After it, no progress dialog, signed-in user or started screen may remain.
        assertTrue(Idle.until(() -> title.contentEquals(
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle())));
        assertFalse(activity.progressDialog.isShowing());
        assertNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aReferralCodePaysBothUsers() throws ParseException {
        String referrer = Fixtures.uniqueCode();
        Fixtures.signedInUser(Fixtures.uniqueEmail(), "secret", referrer);
        ParseUser.logOut();
        // The server refuses a second user with the same user_code with DUPLICATE_VALUE, so user
        // codes are unique.
        assertEquals(ParseException.DUPLICATE_VALUE, assertThrows(ParseException.class,
                () -> Fixtures.signedInUser(Fixtures.uniqueEmail(), "secret", referrer)).getCode());

        SignUpActivity activity = openSignUp(Fixtures.uniqueEmail());
        // The code is typed in lower case, but the rows are queried with the upper-case code, so
        // they must hold the referrer's code as stored, not as typed.
        signUp(activity, "9876543210", referrer.toLowerCase());
        Idle.started(activity);
        String code = ParseUser.getCurrentUser().getString("user_code");

        ParseQuery<ParseObject> referral = ParseQuery.getQuery("ReferralAmount")
                .whereEqualTo("my_code", code).whereEqualTo("referral_code", referrer);
        ParseQuery<ParseObject> reference = ParseQuery.getQuery("ReferrenceAmount")
                .whereEqualTo("my_code", referrer).whereEqualTo("referrence_code", code);
        // Each side gets one row of 10: ReferralAmount is keyed by the new user's code and
        // ReferrenceAmount by the referrer's. The rows appear after the sign-up screen moves on,
        // hence the wait.
        assertTrue(Idle.until(() -> count(referral) == 1 && count(reference) == 1));
        assertEquals(10, referral.getFirst().getInt("amount"));
        assertEquals(10, reference.getFirst().getInt("amount"));
    }

    private static int count(ParseQuery<ParseObject> query) {
        // A failed count maps to -1, so the wait keeps polling instead of throwing.
        try {
            return query.count();
        } catch (ParseException e) {
            return -1;
        }
    }

    @Test
    public void cancelClosesTheSignUpScreen() {
        SignUpActivity activity = openSignUp(null);
        activity.findViewById(R.id.cancelButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBalanceAddsEarningsAndReferralsLessRecharges() throws ParseException {
        String email = Fixtures.uniqueEmail();
        String code = Fixtures.uniqueCode();
        Fixtures.signedInUser(email, email, code);
        // The balance is 50 paid + 20 referral + 10 reference − 30 recharge = 50, which
        // MainActivity shows as "Rs 50".
        ParseObject paid = row("PakageAmount", "username", email, 50);
        paid.put("appPakage", "com.example.tried");
        for (ParseObject row : Arrays.asList(paid, row("ReferralAmount", "my_code", code, 20),
                row("ReferrenceAmount", "my_code", code, 10), row("Recharge", "username", email, 30))) {
            row.save();
        }

        Robolectric.buildActivity(MainActivity.class).setup();
        // user_total_amount is static on MainActivity, so the test reads it without holding the
        // activity.
        assertTrue(Idle.until(() -> "Rs 50".contentEquals(MainActivity.user_total_amount.getText())));
    }

    private static ParseObject row(String className, String key, String value, int amount) {
        ParseObject row = new ParseObject(className);
        row.put(key, value);
        row.put("amount", amount);
        return row;
    }
}
