/*
 * A ViewPager that catches IllegalArgumentException thrown by the base touch handling and reports
 * the event as not handled, so the gesture is dropped rather than thrown out of the view.
 */
package pl.bramevex.myconf.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import pl.bramevex.myconf.common.AppLog;

public class FixedViewPager extends ViewPager {
    public FixedViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // When isFakeDragging() holds, touches are never intercepted, so child views receive every gesture and
        // paging by swipe is off.
        if (this.isFakeDragging()) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(motionEvent);
        }
        catch (IllegalArgumentException illegalArgumentException) {
            // A fixed text is logged when the exception carries no message.
            String message = illegalArgumentException.getMessage() != null ? illegalArgumentException.getMessage() : "Something wrong happend in onInterceptTouchEvent";
            AppLog.logError("FixedViewPager", message);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            return super.onTouchEvent(motionEvent);
        }
        catch (IllegalArgumentException illegalArgumentException) {
            // Unlike the intercept path, this path only prints the stack trace and does not go
            // through AppLog.
            illegalArgumentException.printStackTrace();
            // Returning false tells the framework that this view did not consume the event.
            return false;
        }
    }
}
