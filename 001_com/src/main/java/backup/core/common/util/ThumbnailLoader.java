/*
 * load shows the generic icon at once and returns unless the path's extension maps to an image or
 * video type. Otherwise decode runs on the given executor and the result is posted back to the
 * view's thread. The path stored as the view's tag ties a finished decode to its row.
 */
package backup.core.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Size;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.ixlalor.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Icons of the file rows: the file-type icon at once, then, for pictures and videos, a small
 * thumbnail decoded on the executor. A row reused for another file meanwhile keeps its new icon.
 */
public final class ThumbnailLoader {
    private static final String TAG = "ThumbnailLoader";
    private static final int THUMB_SIZE = 96;

    private ThumbnailLoader() {
    }

    public static void load(String title, final ImageView view, Context context, final String path, Executor executor) {
        // Set before anything else, so that a decode started earlier for this view no longer
        // matches and its result is dropped.
        view.setTag(path);
        view.setImageDrawable(context.getDrawable(R.drawable.oneplus_file_type_icon));
        final String mime = mimeType(path != null ? path : title);
        if (path == null || mime == null || !(mime.startsWith("image/") || mime.startsWith("video/"))) {
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap = decode(path, mime);
            if (bitmap == null) {
                return;
            }
            view.post(() -> {
                if (path.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static String mimeType(String name) {
        if (name == null) {
            return null;
        }
        // Spaces become underscores because getFileExtensionFromUrl yields no extension for a name
        // with characters outside its allowed set. For example, Photo 1.JPG gives JPG, which is
        // looked up as jpg and maps to image/jpeg.
        String extension = MimeTypeMap.getFileExtensionFromUrl(name.replace(' ', '_'));
        return extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    private static Bitmap decode(String path, String mime) {
        try {
            if (mime.startsWith("video/")) {
                return ThumbnailUtils.createVideoThumbnail(new File(path), new Size(THUMB_SIZE, THUMB_SIZE), null);
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Divides the longer side by 96. A 4000 by 3000 photo gives 41, which the decoder
            // rounds down to 32, for about 125 by 94 pixels. A picture under 96 pixels, or one
            // whose size could not be read, gives 1.
            options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / THUMB_SIZE);
            return BitmapFactory.decodeFile(path, options);
        } catch (IOException | RuntimeException e) {
            Logger.w(TAG, "no thumbnail for " + path + ": " + e.getMessage());
            return null;
        }
    }
}
