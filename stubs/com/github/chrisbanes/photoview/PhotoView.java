/*
 * STAND-IN for PhotoView (com.github.chrisbanes:PhotoView 2.x), class
 * com.github.chrisbanes.photoview.PhotoView: an ImageView that reports a single tap on its photo
 * to the OnPhotoTapListener, with the tap's position relative (0..1) to the photo's displayed
 * bounds. Taps outside the displayed photo, or with no photo, are not reported.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private OnPhotoTapListener onPhotoTapListener;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return reportTap(e.getX(), e.getY());
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private boolean reportTap(float x, float y) {
        RectF displayRect = getDisplayRect();
        if (displayRect == null || !displayRect.contains(x, y)) return false;
        float relativeX = (x - displayRect.left) / displayRect.width();
        float relativeY = (y - displayRect.top) / displayRect.height();
        if (onPhotoTapListener != null) onPhotoTapListener.onPhotoTap(this, relativeX, relativeY);
        return true;
    }

    /** Where the photo is drawn in the view, or null without a photo. */
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) return null;
        // ImageView draws the drawable within its bounds, through the image matrix, inside the padding
        RectF rect = new RectF(drawable.getBounds());
        if (rect.isEmpty()) rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = getImageMatrix();
        if (matrix != null) matrix.mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect.width() > 0 && rect.height() > 0 ? rect : null;
    }
}
