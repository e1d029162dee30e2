/*
 * Applies the grants and the fixed device id first and only then calls the parent onCreate, so
 * that start-up already finds them.
 */
package in.co.lanbefen.free.gems;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

/**
 * The manifest's Application, with the install-time grants and the device id (ANDROID_ID) that a
 * phone has and Robolectric does not give.
 */
public class TestApplication extends FreeRechargeApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        super.onCreate();
    }
}
