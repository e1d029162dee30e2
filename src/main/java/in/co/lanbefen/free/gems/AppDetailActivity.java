/*
 * Shows the detail screen for one offered app, taken from the local row whose guid arrives as the
 * "app_guid" intent extra, with its image loaded asynchronously and a banner ad. onCreate copies
 * the row's package and amount into the public static fields before the try button is pressed. The
 * button opens the store page for that package and finishes this activity.
 * AppListFragment.onResume later reads those statics to record a reward once the package is
 * installed.
 */
package in.co.lanbefen.free.gems;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AppDetailActivity extends Activity {
	protected Button mAppTryButton;
    protected Intent intent;
    private ImageView mAppImage;
    private TextView mAppTitle;
    private TextView mAppDescription;
    private int app_guid;
    private TextView mAppAmount;
    DatabaseHelper dbHelper;

    /**
     * Set from the shown row in onCreate and read by AppListFragment.onResume, which sets it back
     * to null on every path except a failed save of the reward record.
     */
    public static String tried_pakage= null;
    /**
     * Paired with tried_pakage and saved as the "amount" of the reward record.
     */
    public static int tried_pakage_amount;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_list_item_contact);

        // Ads are requested only above API level 8 (FROYO).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            AdView mAdView= (AdView) findViewById(R.id.adView);
            AdRequest bannerAdRequest = new AdRequest.Builder().build();
            mAdView.loadAd(bannerAdRequest);
        }

        // DISPLAY_SHOW_CUSTOM alone replaces the default title and icon with the custom layout.
        final ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.actionbar_view_2);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        
        ImageView back = (ImageView) findViewById(R.id.offer_back);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                onBackPressed();
			}
        });

        // Without the extra, app_guid keeps its default 0 and the lookup below runs with 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            app_guid = extras.getInt("app_guid");
        }

        dbHelper = new DatabaseHelper(this.getApplicationContext());
        Cursor c = dbHelper.getAppDetail(app_guid);
        // The cursor must sit on the first row before any getInt or getString; it stays open until
        // every value has been copied out.
        c.moveToFirst();

        mAppImage = (ImageView) findViewById(R.id.image);
        mAppTitle = (TextView) findViewById(R.id.app_title);
        mAppAmount = (TextView) findViewById(R.id.app_amount);
        mAppTryButton = (Button) findViewById(R.id.try_app_button);
        mAppDescription = (TextView) findViewById(R.id.app_description);

        int guid = 0;
        String imgFilename = "";
        String imgUrl = "";
        // With no row, guid stays 0, so the image load below is skipped. Otherwise the file name
        // is built from column 0: guid 42 gives "42.jpg", the same name setAppList builds for list
        // icons.
        if(c.getCount() > 0){
            guid = c.getInt(0);
            imgFilename = c.getShort(0)+".jpg";
            imgUrl = c.getString(5);
        }

        boolean needReload = true;
        // Same reuse-or-cancel check as AppListAdapter.getView: a task already loading this file
        // name is kept, and any other task is cancelled.
        AsyncImageTask previousTask = AsyncDrawable.getTask(mAppImage);
        if (previousTask != null) {
            // A task is already running, check if it is loading the right image.
            if (previousTask.getImageName().equals(imgFilename)) {
                // The current task downloads the requested img, no need to restart.
                needReload = false;
            } else {
                // The idx is different, cancel the task and start a new one.
                previousTask.cancel(true);
            }
        }
        if (needReload && guid > 0) {
            AsyncImageTask task = new AsyncImageTask(mAppImage, imgFilename, imgUrl);
            // The loading bitmap from assets shows until the task finishes, and the AsyncDrawable
            // wrapper lets getTask find the task later through the view.
            mAppImage.setImageDrawable(new AsyncDrawable(getResources(),
                    IO.readBitmap(getAssets(),"screen_loading.png"), task));
            task.execute();
        }

        // Columns by position, as the views they fill show: 1 title, 4 amount, 3 description.
        mAppTitle.setText(c.getString(1));
        mAppAmount.setText(String.valueOf(c.getString(4)));
        mAppDescription.setText(c.getString(3));

        // Stored here rather than on click so the statics already hold this app when the list
        // resumes after the store.
        tried_pakage = c.getString(2);
        tried_pakage_amount = c.getInt(4);

        mAppTryButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Reads the static at click time, so it uses whatever package the most recent
                // detail screen stored.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + tried_pakage));

                Thread storeThread = new Thread(){
                    @Override
                    public void run(){
                        startActivity(intent);
                        finish();
                    }
                };
                storeThread.start();
			}
        });

        // Safe to close here because every value used later has already been copied into fields or
        // views.
        c.close();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
