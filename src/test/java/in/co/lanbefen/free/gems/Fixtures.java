/*
 * Builds test data outside the app's screens: random e-mails and user codes, users signed up
 * directly through Parse, and packages added to Robolectric's package manager so the app sees them
 * as installed.
 */
package in.co.lanbefen.free.gems;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * Users made straight on the Parse Server, each with an e-mail and user_code unique to the run,
 * and packages installed on the phone.
 */
final class Fixtures {

    private Fixtures() {
    }

    static String uniqueEmail() {
        // The first 12 characters of a random UUID keep addresses distinct between runs against
        // the same server; the hyphen at index 8 falls inside them.
        return "u" + UUID.randomUUID().toString().substring(0, 12) + "@example.com";
    }

    static String uniqueCode() {
        // "T" plus 9 upper-case hex digits makes 10 characters. That can never match the app's own
        // eight-character codes, so fixture codes cannot collide with codes the app generates.
        return "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 9).toUpperCase();
    }

    /** Signs up a user, as the app does with the e-mail as username, and leaves it signed in. */
    static ParseUser signedInUser(String email, String password, String code) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(password);
        user.put("user_code", code);
        // signUp leaves this user as the current one, so callers log out when they need nobody
        // signed in.
        user.signUp();
        return user;
    }

    /** Installs a package on the phone, as Robolectric's package manager holds it. */
    static void install(String pakage) {
        PackageInfo info = new PackageInfo();
        info.packageName = pakage;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pakage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
