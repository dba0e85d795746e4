// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, not served by any registry here): an
// ImageView that shows its picture fitted to the view (fit-center through the image matrix) and
// zooms it. A double tap steps the scale fitted -> medium -> maximum -> fitted; a pinch scales
// between fitted and maximum; a drag moves a zoomed picture. Scales are relative to the fitted one
// (image matrix scale = fitted scale * user scale).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final GestureDetector taps;
    private final ScaleGestureDetector pinch;
    private float mediumScale = 1.75f, maximumScale = 3f, scale = 1f;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale < mediumScale ? mediumScale : scale < maximumScale ? maximumScale : 1f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!ready()) return false;
                matrix.postTranslate(-dx, -dy);
                keepInView();
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomTo(Math.max(1f, Math.min(maximumScale, scale * d.getScaleFactor())), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinch.onTouchEvent(event);
        taps.onTouchEvent(event);
        // a zoomed picture keeps its drags from the pager around it
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    private boolean ready() {
        Drawable d = getDrawable();
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0;
    }

    private RectF picture() {
        return new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
    }

    private void fit() {
        scale = 1f;
        if (!ready()) return;
        matrix.setRectToRect(picture(), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    private void zoomTo(float newScale, float x, float y) {
        if (!ready()) return;
        if (newScale == 1f) {
            fit();
            return;
        }
        matrix.postScale(newScale / scale, newScale / scale, x, y);
        scale = newScale;
        keepInView();
    }

    // centres the picture along a side that fits in the view, otherwise leaves no gap at its edges
    private void keepInView() {
        RectF r = picture();
        matrix.mapRect(r);
        matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) return (size - start - end) / 2;
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
