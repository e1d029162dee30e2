/*
 * Builds the list of offered apps. On creation it empties the local App_Detail table and fetches
 * the latest posts by HTTP POST on a background AsyncTask. Each post is stored as a row with
 * in_parse "no". For a logged-in Parse user, packages already recorded in PakageAmount are marked
 * "yes", and then setAppList runs. setAppList copies rows for apps not yet installed into
 * Travels.IMG_DESCRIPTIONS and shows them through AppListAdapter wrapped in
 * MultiItemRowListAdapter. onResume handles the return from AppDetailActivity and saves a
 * PakageAmount record once the tried package is installed.
 */
package in.co.lanbefen.free.gems;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListFragment extends ListFragment {

    // LOG TAG
    public static final String TAG = TopUpFragment.class.getSimpleName();
    /**
     * The list's empty view (android.R.id.empty), so its text shows only while the adapter has no
     * items.
     */
    TextView loadingText;
    protected JSONObject mBlogData;
    protected ParseUser mCurrentUser;
    protected List<ParseObject> mFriends;
    private String blog_post_url = BuildConfig.APP_DATA_URL;
    /**
     * These keys serve both as JSON field names in a post and as App_Detail column names, since
     * values go straight from one into the other.
     */
    private final String KEY_GUID = "guid";
    private final String KEY_TITLE = "title";
    private final String KEY_PAKAGE = "pakage";
    private final String KEY_APP_AMOUNT = "try_app_amount";
    private final String IMG_URL = "imgurl";
    private final String KEY_DESCRIPTION = "description";
    DatabaseHelper dbHelper;
    /**
     * Captured once in onCreateView. Null means no Parse login, which skips all PakageAmount
     * queries and saves.
     */
    ParseUser currentUser;
    private AppListAdapter mAppListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_applist, container, false);
        loadingText = UI.findViewById(rootView,android.R.id.empty);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            AdView mAdView= UI.findViewById(rootView,R.id.adView);
            AdRequest bannerAdRequest = new AdRequest.Builder().build();
            mAdView.loadAd(bannerAdRequest);
        }

        currentUser = ParseUser.getCurrentUser();
        if(currentUser != null){
            MainActivity.setUserAmount();
        }

        dbHelper = new DatabaseHelper(getActivity().getApplicationContext());

        // Old rows are removed before the fetch so the inserts below do not add to rows from an
        // earlier fetch.
        Cursor c = dbHelper.getAppDetailTableData();
        if(c.getCount() > 0){
            dbHelper.deleteAllTableData();
        }
        c.close();

        (getActivity()).runOnUiThread(new Runnable() {
            public void run() {
                new GetBlogPostsTask().execute();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only when someone is logged in and a detail screen has stored a package; every
        // other path clears the stored package.
        if(currentUser != null && AppDetailActivity.tried_pakage != null){
            if(MainActivity.isAppInstalled(getActivity(), AppDetailActivity.tried_pakage)){
                ParseQuery<ParseObject> query = ParseQuery.getQuery("PakageAmount");
                query.whereEqualTo("username", currentUser.getUsername());
                query.whereEqualTo("appPakage", AppDetailActivity.tried_pakage);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        // A record is created only when the query succeeded and found none for
                        // this user and package, so one package is never rewarded twice. A failed
                        // query (null list) falls to the else branch and clears the package.
                        if (objects != null && objects.size() == 0) {
                            ParseObject pakageAmount = new ParseObject("PakageAmount");
                            pakageAmount.put("username", currentUser.getUsername());
                            pakageAmount.put("appPakage", AppDetailActivity.tried_pakage);
                            pakageAmount.put("amount", AppDetailActivity.tried_pakage_amount);
                            pakageAmount.saveInBackground(new SaveCallback() {
                                public void done(ParseException e) {
                                    // On success the row is marked, the user amount is refreshed
                                    // and the list is rebuilt, and setAppList drops the
                                    // now-installed app. On failure tried_pakage stays set, so the
                                    // next onResume tries again.
                                    if (e == null) {
                                        String sql_condition = AppDetailActivity.tried_pakage;
                                        ContentValues cov = new ContentValues();
                                        cov.put("in_parse", "yes");
                                        // sqlEscapeString wraps the package in single quotes, so
                                        // "a.b" becomes the condition pakage='a.b'.
                                        dbHelper.UpdateData("App_Detail",cov, "pakage=" + DatabaseUtils.sqlEscapeString(sql_condition), null);
                                        MainActivity.setUserAmount();

                                        AppDetailActivity.tried_pakage = null;

                                        setAppList();
                                    }
                                }
                            });
                        } else {
                            AppDetailActivity.tried_pakage = null;
                        }
                    }
                });
            }else{
                AppDetailActivity.tried_pakage = null;
            }
        }else{
            AppDetailActivity.tried_pakage = null;
        }
    }

    public class GetBlogPostsTask extends AsyncTask<Object, Void, JSONObject> {
        String url;
        @Override
        protected JSONObject doInBackground(Object... arg0) {
            url = blog_post_url;
            JSONObject jo = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                try {
                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(1);
                    // Sent as the form field limit=30; how many posts come back is decided by the
                    // server.
                    nameValuePairs.add(new BasicNameValuePair("limit","30"));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity httpEntity = response.getEntity();
                    String response_str = EntityUtils.toString(httpEntity);

                    Log.d("response is",response_str);
                    // Any failure, including a network error or a body that is not JSON (caught by
                    // the outer catch), returns null. handleBlogResponse then does nothing and no
                    // list is built.
                    jo = new JSONObject(response_str);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    jo = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    jo = null;
                }
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection " + e.toString());
                jo = null;
            }
            return jo;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // onPostExecute runs on the UI thread, so the result is handled there, and views may
            // be touched from handleBlogResponse.
            mBlogData = result;
            handleBlogResponse();
        }
    }

    public void handleBlogResponse() {
        try {
            if (mBlogData != null) {
                // A missing "posts" array, or a post missing any key, throws JSONException. Posts
                // inserted before that point remain, but setAppList is not reached.
                JSONArray jsonPosts = mBlogData.getJSONArray("posts");
                for (int i = 0; i < jsonPosts.length(); i++) {
                    JSONObject post = jsonPosts.getJSONObject(i);
                    int guid = post.getInt(KEY_GUID);
                    String title = post.getString(KEY_TITLE);
                    // fromHtml turns markup and entities into plain text, for example "&amp;"
                    // becomes "&".
                    title = Html.fromHtml(title).toString();

                    String pakage = post.getString(KEY_PAKAGE);
                    pakage = Html.fromHtml(pakage).toString();

                    int try_app_amount = post.getInt(KEY_APP_AMOUNT);

                    String imgurl = post.getString(IMG_URL);
                    imgurl = Html.fromHtml(imgurl).toString();

                    String description = post.getString(KEY_DESCRIPTION);
                    description = Html.fromHtml(description).toString();

                    ContentValues values = new ContentValues();
                    values.put(KEY_GUID, guid);
                    values.put(KEY_TITLE, title);
                    values.put(KEY_PAKAGE, pakage);
                    values.put(KEY_DESCRIPTION, description);
                    values.put(KEY_APP_AMOUNT, try_app_amount);
                    values.put(IMG_URL, imgurl);

                    // Every fetched row starts unmarked; only the PakageAmount query below or a
                    // reward in onResume sets it to "yes".
                    values.put("in_parse", "no");

                    dbHelper.InsertData("App_Detail", values, null);
                }

                dbHelper.close();

                // Without a login the list is built at once from the unmarked rows.
                if (currentUser == null) {
                    setAppList();
                    return;
                }
                ParseQuery<ParseObject> query = ParseQuery.getQuery("PakageAmount");
                query.whereEqualTo("username", currentUser.getUsername());
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        // Each package the user already has a record for is marked "yes". Both
                        // branches, including a failed query, end by building the list.
                        if (objects != null && objects.size() > 0) {
                            for(int i = 0; i < objects.size();i++) {
                                String pakage = objects.get(i).getString("appPakage");
                                ContentValues cov = new ContentValues();
                                cov.put("in_parse", "yes");
                                dbHelper.UpdateData("App_Detail", cov, "pakage=" + DatabaseUtils.sqlEscapeString(pakage), null);
                            }
                            setAppList();
                        }else{
                            setAppList();
                        }
                    }
                });

            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception caught!", e);
        }
    }

    private void setAppList(){
        // The static list is cleared first because the adapter reads it directly and every call
        // refills it from the table.
        Travels.IMG_DESCRIPTIONS.clear();

        Cursor c = dbHelper.getAppDetailTableData();
        boolean app_installed= false;
        while (c.moveToNext()) {
            // The flag becomes true for any row, so the message below is set whenever the table is
            // non-empty. It is seen only if every row was filtered out as installed.
            app_installed= true;
            // getActivity can be null when a callback arrives after the fragment has detached;
            // installed packages are skipped.
            if(getActivity() != null && !MainActivity.isAppInstalled(getActivity(), c.getString(2))){
                // Column 0 supplies both the guid and the file name: row 42 gives guid 42 and
                // "42.jpg", the same name the detail screen computes.
                Travels.IMG_DESCRIPTIONS.add(new Travels.Data(c.getShort(0),
                        c.getShort(0) + ".jpg",
                        c.getString(1),
                        c.getString(2),
                        c.getString(3),
                        c.getInt(4),
                        c.getString(5)));
            }
        }
        if(app_installed && c.getCount() > 0){
            loadingText.setText("No more Apps to install");
        }

        c.close();

        // If the fragment has detached, the rows are still refilled but no adapter is built.
        if (getActivity() == null) {
            return;
        }
        mAppListAdapter= new AppListAdapter(getActivity());
        // Spacing and items per row come from resources, so the wrapper can place a different
        // number of apps per row on different configurations.
        final int spacing = (int) getResources().getDimension(R.dimen.spacing);
        final int appsPerRow = getResources().getInteger(R.integer.apps_per_row);

// Create a new WrapperListAdapter, passing the original adapter, the number of apps per row and the spacing.
        MultiItemRowListAdapter wrapperAdapter = new MultiItemRowListAdapter(getActivity(), mAppListAdapter, appsPerRow, spacing);

        setListAdapter(wrapperAdapter);
    }
}
