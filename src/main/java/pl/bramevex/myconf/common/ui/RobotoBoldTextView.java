/*
 * A TextView that draws its text in the bold Roboto face from the app assets. The typeface is
 * loaded on the first construction and then shared by every instance through a static field.
 */
package pl.bramevex.myconf.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoBoldTextView extends TextView {

    private static Typeface typeface;

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(this.getContext().getAssets(), "font/Roboto-Bold.ttf");
        }
        setTypeface(typeface, Typeface.NORMAL);
    }

}
