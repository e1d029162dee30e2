package in.co.lanbefen.free.gems;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/** The manifest's Application, with the install-time grants that Robolectric does not make. */
public class TestApplication extends FreeRechargeApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
