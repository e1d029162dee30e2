/*
 * Builds the app list's item views. The rows come from the static Travels.IMG_DESCRIPTIONS list
 * that AppListFragment.setAppList refills before creating this adapter. Each view shows a title
 * and an "Earn" amount, plus an icon fetched by AsyncImageTask behind an AsyncDrawable
 * placeholder. Tapping a view opens AppDetailActivity with that entry's guid. In the fragment the
 * adapter is wrapped by MultiItemRowListAdapter to place several items per row.
 */
package in.co.lanbefen.free.gems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppListAdapter extends BaseAdapter {

	/**
	 * Holds the activity context, which also supplies the resources, the assets and the
	 * startActivity call used below.
	 */
	private final LayoutInflater mInflater;
    /**
     * These view fields are overwritten on every getView call, so they only refer to the item
     * currently being bound.
     */
    private TextView mAppTitle;
    static String tried_pakage = null;
    static int tried_pakage_amount;
    public static String folder_name = "appdata";
    private LinearLayout mAppItemContainer;
    private ImageView mAppIcon;
    private TextView appAmount;
    private Cursor mCursor;

    public AppListAdapter(Activity context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count follows the shared static list, so that list must be filled before the adapter
        // is attached.
        return Travels.IMG_DESCRIPTIONS.size();
    }

    /** {@inheritDoc} */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public Object getItem(int position) {
        // Returns the cursor itself, moved to position, so callers must read it before anything
        // moves it again; returns null when there is no cursor.
        Cursor item = null;
        if (mCursor != null) {
            mCursor.moveToPosition(position);
            item = mCursor;
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across refills of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {

        // Recycled views are reused, which is why the icon task check and the visibility reset
        // below are needed.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.app_list_item, null);
        }

        mAppTitle = (TextView) convertView.findViewById(R.id.title);
        mAppIcon = (ImageView) convertView.findViewById(R.id.app_icon);
        appAmount = (TextView) convertView.findViewById(R.id.app_amount);
        mAppItemContainer = (LinearLayout) convertView.findViewById(R.id.app_item_container);

        final Travels.Data data = Travels.IMG_DESCRIPTIONS.get(position);

        // A recycled view may still carry a pending load. For example, a view that showed "7.jpg"
        // and now needs "9.jpg" gets its old task cancelled and a new one started.
        boolean needReload = true;
        AsyncImageTask previousTask = AsyncDrawable.getTask(mAppIcon);
        if (previousTask != null) {
            // A task is already running, check if it is loading the right image.
            if (previousTask.getImageName().equals(data.imageFilename)) {
                // The current task downloads the requested img, no need to restart.
                needReload = false;
            } else {
                // The idx is different, cancel the task and start a new one.
                previousTask.cancel(true);
            }
        }
        // Entries with guid 0 never start a load.
        if (needReload && data.guid > 0) {
            AsyncImageTask task = new AsyncImageTask(mAppIcon, data.imageFilename, data.imgurl);
            mAppIcon.setImageDrawable(new AsyncDrawable(mInflater.getContext().getResources(),
                    IO.readBitmap(mInflater.getContext().getAssets(),"screen_loading.png"), task));
            task.execute();
        }

        // An amount of 50 is shown as "Earn : Rs 50".
        appAmount.setText("Earn : Rs "+String.valueOf(data.app_amount));
        mAppTitle.setText(data.title);

            // The listener captures this binding's data, and each rebind replaces it, so a tap
            // always opens the entry currently shown.
            mAppItemContainer.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent( mInflater.getContext(), AppDetailActivity.class );
                    intent.putExtra("app_guid",data.guid);
                    mInflater.getContext().startActivity(intent);
                }
            });
            
            // Both branches set visibility explicitly because a view hidden for a guid-0 entry may
            // be recycled for a normal one. The title is left visible in both cases.
            if(data.guid == 0){
                mAppIcon.setVisibility(View.GONE);
                appAmount.setVisibility(View.GONE);
            }else{
                mAppIcon.setVisibility(View.VISIBLE);
                mAppTitle.setVisibility(View.VISIBLE);
                appAmount.setVisibility(View.VISIBLE);
            }

        return convertView;
    }

    /**
     * Closes the cursor, if there is one.
     */
    public void close() {
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
