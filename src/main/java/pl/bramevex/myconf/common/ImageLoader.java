package pl.bramevex.myconf.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Images that ImageUpdater saved for a congress. A path is "<image dir>/<file name>", the image dir
 * being the app directory ImageUpdater writes to (for example "pncwa2021_images/8").
 */
public class ImageLoader {

    public static String resolvePath(String path, Context context) {
        if (path == null || path.startsWith(File.separator) || !path.contains(File.separator)) {
            return path;
        }
        int slash = path.indexOf(File.separatorChar);
        return new File(context.getDir(path.substring(0, slash), Context.MODE_PRIVATE), path.substring(slash + 1)).getPath();
    }

    /** The decoded image, or null when there is none. */
    public static Bitmap loadBitmap(String path, Context context) {
        String file = resolvePath(path, context);
        return file == null ? null : BitmapFactory.decodeFile(file);
    }

    public static Drawable loadDrawable(String path, Context context) {
        Bitmap bitmap = loadBitmap(path, context);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
