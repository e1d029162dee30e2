package in.co.lanbefen.free.gems;

import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.UUID;

/** Users made straight on the Parse Server, each with an e-mail and user_code unique to the run. */
final class Fixtures {

    private Fixtures() {
    }

    static String uniqueEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 12) + "@example.com";
    }

    static String uniqueCode() {
        return "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 9).toUpperCase();
    }

    /** Signs up a user and leaves it signed in. */
    static ParseUser signedInUser(String email, String password, String code) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setPassword(password);
        user.put("user_code", code);
        user.signUp();
        return user;
    }
}
