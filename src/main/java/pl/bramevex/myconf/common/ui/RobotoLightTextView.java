/*
 * A TextView that draws its text in the light Roboto face from the app assets. It can be built
 * from code or from layout attributes.
 */
package pl.bramevex.myconf.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Custom font for Roboto Light
 */
public class RobotoLightTextView extends TextView {

    private static Typeface typeface;

    public RobotoLightTextView(Context context) {
        super(context);
        applyFont();
    }

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {
        // Either constructor can load the font on the first construction, and every later instance
        // reuses the same typeface.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(this.getContext().getAssets(), "font/Roboto-Light.ttf");
        }
        setTypeface(typeface, Typeface.NORMAL);
    }
}
