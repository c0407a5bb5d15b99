/*
 * Stand-in for PhotoView's tap listener (com.github.chrisbanes:PhotoView, not served by the registry here).
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /** x and y are the tap position as a fraction (0..1) of the image's width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
