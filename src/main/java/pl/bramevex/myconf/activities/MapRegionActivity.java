/*
 * Draws a pointer bitmap at each region coordinate onto a mutable copy of the stand's map, then
 * shows the result in a zoomable PhotoView. When the map cannot be loaded, nothing is drawn and
 * the view stays empty.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import pl.bramevex.myconf.common.ImageLoader;
import pl.bramevex.pncwa2021.R;

/** A stand's map ("map_path") in full, zoomable, with a pointer at each of its areas ("regions", "x,y" map pixels). */
public class MapRegionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoView view = new PhotoView(this, null);
        setContentView(view);
        Bitmap map = ImageLoader.loadBitmap(getIntent().getStringExtra("map_path"), this);
        // If the image at map_path does not load, the activity returns early with a blank view.
        if (map == null) {
            return;
        }
        // A Canvas needs a mutable bitmap and decoded bitmaps may be immutable, so drawing goes
        // onto an ARGB_8888 copy.
        Bitmap marked = map.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap pointer = BitmapFactory.decodeResource(getResources(), R.drawable.pointer_big);
        Canvas canvas = new Canvas(marked);
        ArrayList<String> regions = getIntent().getStringArrayListExtra("regions");
        if (regions != null) {
            for (String region : regions) {
                // Each entry has the form "x,y". For example, "120,300" puts the pointer's
                // top-left corner at (114, 255). An entry without a comma or with non-numeric
                // parts throws at parsing.
                String[] xy = region.split(",");
                // the pointer's tip (6, 45), as StandDescriptionFragment places it
                canvas.drawBitmap(pointer, Integer.parseInt(xy[0]) - 6, Integer.parseInt(xy[1]) - 45, null);
            }
        }
        view.setImageBitmap(marked);
    }
}
