/*
 * A placeholder bitmap drawable that also remembers which AsyncImageTask is loading the real image
 * for an ImageView. Through it, adapters and the detail screen can find a view's pending task and
 * cancel or reuse it. The task is held only weakly.
 */
package in.co.lanbefen.free.gems;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class AsyncDrawable extends BitmapDrawable {
    private final WeakReference<AsyncImageTask> taskRef;

    public AsyncDrawable(Resources res, Bitmap bitmap, AsyncImageTask task) {
        super(bitmap);
        taskRef = new WeakReference<AsyncImageTask>(task);
    }

    /**
     * @return A reference to the task of the {@code imageView} or {@code null} if there is none.
     */
    public static AsyncImageTask getTask(ImageView imageView) {
        // Any other drawable, or none at all, yields null, as does a task that has already been
        // collected.
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AsyncDrawable) {
            return ((AsyncDrawable)drawable).taskRef.get();
        } else {
            return null;
        }
    }
}
