package in.co.lanbefen.free.gems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
    private TextView mContactName;
    static String tried_pakage = null;
    static int tried_pakage_amount;
    public static String folder_name = "appdata";
    private LinearLayout mAppItemContainer;
    private ImageView mContactImage;
    private TextView appAmount;
    private Cursor mCursor;

    public AppListAdapter(Activity context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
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
        Cursor item = null;
        if (mCursor != null) {
            mCursor.moveToPosition(position);
            item = mCursor;
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.app_list_item, null);
        }

        mContactName = (TextView) convertView.findViewById(R.id.title);
        mContactImage = (ImageView) convertView.findViewById(R.id.app_icon);
        appAmount = (TextView) convertView.findViewById(R.id.app_amount);
        mAppItemContainer = (LinearLayout) convertView.findViewById(R.id.app_item_container);

        final Travels.Data data = Travels.IMG_DESCRIPTIONS.get(position);

        boolean needReload = true;
        AsyncImageTask previousTask = AsyncDrawable.getTask(mContactImage);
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
        if (needReload && data.guid > 0) {
            AsyncImageTask task = new AsyncImageTask(mContactImage, data.imageFilename, data.imgurl);
            mContactImage.setImageDrawable(new AsyncDrawable(mInflater.getContext().getResources(),
                    IO.readBitmap(mInflater.getContext().getAssets(),"screen_loading.png"), task));
            task.execute();
        }

        appAmount.setText("Earn : Rs "+String.valueOf(data.app_amount));
        mContactName.setText(data.title);

            mAppItemContainer.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent( mInflater.getContext(), AppDetailActivity.class );
                    intent.putExtra("app_guid",data.guid);
                    mInflater.getContext().startActivity(intent);
                }
            });
            
            if(data.guid == 0){
                mContactImage.setVisibility(View.GONE);
                appAmount.setVisibility(View.GONE);
            }else{
                mContactImage.setVisibility(View.VISIBLE);
                mContactName.setVisibility(View.VISIBLE);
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


    /**
     * A {@link android.graphics.drawable.BitmapDrawable} placeholder that keeps a weak reference
     * to the task loading the real image for its view.
     */
    private static final class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<AsyncImageTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, AsyncImageTask task) {
            super(bitmap);
            taskRef = new WeakReference<AsyncImageTask>(task);
        }

        /**
         * @return A reference to the task of the {@code imageView} or {@code null} if there is none.
         */
        public static AsyncImageTask getTask(ImageView imageView) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable)drawable).taskRef.get();
            } else {
                return null;
            }
        }
    }

    /**
     * A class to asynchronously load an image, from external storage if it was saved there before,
     * otherwise by downloading it from its URL and saving it to external storage.
     */
    private static final class AsyncImageTask extends AsyncTask<Void, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewRef;
        private final String imageName;
        private final String imgurl;

        public AsyncImageTask(ImageView imageView, String imageName, String imgurl) {
            this.imageViewRef = new WeakReference<ImageView>(imageView);
            this.imageName = imageName;
            this.imgurl = imgurl;
        }

        public String getImageName() {
            return imageName;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            String url = imgurl;
            Bitmap bitmap;

            String photoDirectory = Environment.getExternalStorageDirectory().getPath()+"/"+folder_name+"/"+ imageName;
            File imgFile = new  File(photoDirectory);

            if(imgFile.exists()){
                bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            }else {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpGet getRequest = new HttpGet(url);

                try {
                    HttpResponse response = client.execute(getRequest);
                    final int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode != HttpStatus.SC_OK) {
                        Log.w("ImageDownloader", "Error " + statusCode
                                + " while retrieving bitmap from " + url);
                        return null;
                    }

                    final HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream inputStream = null;
                        try {
                            inputStream = entity.getContent();
                            final Bitmap tmp_bitmap = BitmapFactory.decodeStream(inputStream);

                            bitmap = tmp_bitmap;

                            File customDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + folder_name + "/");

                            if (!customDir.exists()) {
                                customDir.mkdirs();
                                File nomedia = new File(customDir, ".nomedia");
                                if (!nomedia.exists()) {
                                    try {
                                        nomedia.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            File file = new File(customDir, imageName);

                            if(!file.exists()) {
                                try {
                                    file.createNewFile();
                                    FileOutputStream ostream = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);
                                    ostream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } finally {
                            if (null != inputStream) {
                                inputStream.close();
                            }
                            entity.consumeContent();
                        }
                        return bitmap;
                    }
                } catch (Exception e) {
                    getRequest.abort();
                    Log.e("ImageDownloader", "Something went wrong while"
                            + " retrieving bitmap from " + url + e.toString());
                }
                return null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            if (!isCancelled()) {
                final ImageView imageView = imageViewRef.get();
                if (imageView != null && AsyncDrawable.getTask(imageView) == this) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
