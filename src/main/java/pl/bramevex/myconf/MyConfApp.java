package pl.bramevex.myconf;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The app: sets up the image loaders, the one of the congress lists' logos and the one of the floor plans. */
public class MyConfApp extends Application {

    /**
     * Both image loaders get their singletons here, before any activity asks for them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        try {
            // Picasso's singleton can be set only once per process; a second call throws
            // IllegalStateException.
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // the host created the application once before in this process: the first instance stays
        }
    }
}
