/*
 * STAND-IN for PhotoView (com.github.chrisbanes:PhotoView 2.x), interface
 * com.github.chrisbanes.photoview.OnPhotoTapListener: told of a tap on the displayed photo.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /**
     * @param view the PhotoView tapped
     * @param x    where the tap was, from the photo's left (0) to its right (1) edge as displayed
     * @param y    where the tap was, from the photo's top (0) to its bottom (1) edge as displayed
     */
    void onPhotoTap(ImageView view, float x, float y);
}
