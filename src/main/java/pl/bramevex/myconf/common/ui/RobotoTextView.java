/*
 * Loads the medium Roboto asset font into a static field on the first construction and applies it
 * to every instance. Only the (Context, AttributeSet) constructor exists, which is the one layout
 * inflation uses.
 */
package pl.bramevex.myconf.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Custom font for Roboto Medium
 */
public class RobotoTextView extends TextView {

    private static Typeface typeface;

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {

        if (typeface == null) {
            typeface = Typeface.createFromAsset(this.getContext().getAssets(), "font/Roboto-Medium.ttf");
        }
        setTypeface(typeface, Typeface.NORMAL);
    }

}
