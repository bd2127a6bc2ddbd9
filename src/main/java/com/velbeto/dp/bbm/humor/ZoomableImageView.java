/*
 * An ImageView that scales its picture with two-finger pinches. Every touch event goes to the
 * ScaleGestureDetector, whose onScale callback multiplies the stored matrix about the gesture's
 * focus point and applies it to the view.
 */
package com.velbeto.dp.bbm.humor;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {

    /**
     * Holds the accumulated scale across gestures, because each step is multiplied onto it instead
     * of replacing it. Example: factors 1.2 and then 1.25 give an overall scale of 1.5.
     */
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleGestureDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        setImageMatrix(matrix);
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the detector, and its result decides whether the event counts as
        // handled.
        return scaleGestureDetector.onTouchEvent(event);
    }
}
