/*
 * Pinch zoom for an image: every touch event goes to a scale detector. Its callback turns each
 * scale step into a zoom clamped between 1 and maxZoom, then applies that step to the current
 * image matrix around the gesture's focus point.
 */
package net.brarinex.easywalking.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user can pinch to zoom, between the fitted size and maxZoom times it.
 */
public class TouchImageView extends ImageView {

    private float maxZoom = 3f;
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor applied is the clamped step, not the raw one: at zoom 2.5 with
                // maxZoom 3 and a raw factor of 1.5, next is 3 and factor is 1.2.
                float next = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = next / zoom;
                zoom = next;
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Matrix scale type makes the view draw with the matrix set next, instead of its
                // fitted scaling.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }
}
