/*
 * Loads one bitmap off the main thread for an ImageView. doInBackground first looks for the named
 * file in a folder on external storage and decodes it. Otherwise it fetches imgurl over HTTP,
 * decodes the response body and writes a JPEG copy into that folder, so later runs read it from
 * disk. Back on the main thread, onPostExecute sets the result only if the task was not cancelled,
 * the view still exists and AsyncDrawable.getTask still returns this task for it. Any failure
 * yields null, which is then set on the view.
 */
package in.co.lanbefen.free.gems;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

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

/**
 * A class to asynchronously load an image, from external storage if it was saved there before,
 * otherwise by downloading it from its URL and saving it to external storage.
 */
final class AsyncImageTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Held weakly so that a pending download does not keep the view, and the screen behind it,
     * from being collected; onPostExecute skips a view that is already gone.
     */
    private final WeakReference<ImageView> imageViewRef;
    /**
     * The file name inside the folder, used both to find a saved copy and to save a new one.
     */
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

        // The download branch builds the same folder again, so the two paths must stay in step, or
        // saved images would never be found here.
        String photoDirectory = Environment.getExternalStorageDirectory().getPath()+"/"+AppListAdapter.folder_name+"/"+ imageName;
        File imgFile = new  File(photoDirectory);

        if(imgFile.exists()){
            bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }else {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(url);

            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 returns null without reading the body or saving
                // anything.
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
                        bitmap = BitmapFactory.decodeStream(inputStream);

                        File customDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + AppListAdapter.folder_name + "/");

                        // The .nomedia file, which tells the Android media scanner to skip the
                        // folder, is created only together with the folder; a folder that already
                        // exists does not get one.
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

                        // An existing file is never overwritten, and every copy is written as JPEG
                        // at quality 75. Write errors are only printed, so the decoded bitmap is
                        // still returned.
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
                        // Runs on every way out of the block, so the stream is closed and the
                        // entity consumed even when decoding or saving throws.
                        if (null != inputStream) {
                            inputStream.close();
                        }
                        entity.consumeContent();
                    }
                    return bitmap;
                }
            } catch (Exception e) {
                // Aborting releases the request's connection. Any exception, including an
                // IOException from the finally block, ends in null.
                getRequest.abort();
                Log.e("ImageDownloader", "Something went wrong while"
                        + " retrieving bitmap from " + url + e.toString());
            }
            // Reached after an error, or when the response carries no entity.
            return null;
        }
        // Only the cached-file branch reaches here; decodeFile's result is returned as is.
        return bitmap;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        if (!isCancelled()) {
            final ImageView imageView = imageViewRef.get();
            // When a list recycles views, a newer task bound to the same view replaces this one,
            // so this older result is dropped instead of showing in the wrong row.
            if (imageView != null && AsyncDrawable.getTask(imageView) == this) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
