/*
 * Sets up the Parse SDK once when the process starts, before any activity runs, using an
 * application id, a client key and the build's server URL.
 */
package in.co.lanbefen.free.gems;

import android.app.Application;

import com.parse.Parse;

public class FreeRechargeApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    Parse
        .initialize(new Parse.Configuration.Builder(this)
            .applicationId("YOUR_PARSE_APPLICATION_ID")
            .clientKey("YOUR_PARSE_CLIENT_KEY")
            .server(BuildConfig.PARSE_SERVER_URL)
            .build());
  }
}
