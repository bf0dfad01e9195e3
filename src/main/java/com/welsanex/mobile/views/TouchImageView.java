/*
 * Keeps its own Matrix as the image transform, plus a scale that measures zoom relative to the
 * fitted size. fitImage resets both whenever the drawable or the view size changes. Touch events
 * feed either the ScaleGestureDetector, which calls zoom, or a one-finger drag. Both paths end in
 * keepInView, which reads the mapped image bounds from getImageRect and shifts the matrix so the
 * image stays centred or keeps covering the view.
 */
package com.welsanex.mobile.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image fits the view, can be pinch-zoomed from 1x up to MAX_SCALE and dragged
 * while zoomed. canScrollHorizontally tells the pager whether the image can still pan.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound on scale; the lower bound is 1, the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom multiplier over the fitted size. zoom keeps it in step with matrix, and fitImage resets
     * it to 1.
     */
    private float scale = 1f;

    public TouchImageView(Context context) {
        super(context);

        // The MATRIX scale type makes ImageView draw with whatever matrix is passed to
        // setImageMatrix, instead of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new image starts at its fitted size, and any earlier zoom is dropped.
        fitImage();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the size is 0 and fitImage does nothing, so this call is what
        // fits an image that was set earlier.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can track pinches; the switch below still
        // handles the same event.
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                // While a pinch is in progress, moves only update last, so the drag does not jump
                // when one finger is left.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    // Undoes any drag past the edges. For example, dragging a fitted image
                    // sideways snaps it back to the centre.
                    keepInView();
                }
                last.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The pointer that stays goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stays), event.getY(stays));
                break;
        }

        // Returning true even for ACTION_DOWN keeps the later MOVE and UP events of the gesture
        // coming to this view.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF image = getImageRect();

        if (image == null) {
            return false;
        }

        // Rounding ignores sub-pixel leftovers from the matrix. Example: in a 1000 px view, an
        // image mapped to left -200 and right 1800 can scroll both ways. At fitted size, left 0
        // and right 1000 give false both ways, so the pager takes the swipe.
        return direction < 0 ? Math.round(image.left) < 0 : Math.round(image.right) > getWidth();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();

        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // CENTER scales uniformly so the image fits inside the view, then centres it. Example: a
        // 200x100 image in a 1000x1000 view becomes 1000x500, with its top at 250.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // The product is clamped to the range 1 to MAX_SCALE, and the matrix is scaled by
        // newScale/scale, so the matrix's real zoom equals the clamped value. Example: at 3.5, a
        // factor of 1.5 gives 5.25, which is clamped to 4, so the matrix scales by 4/3.5.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));

        matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        keepInView();
    }

    /**
     * Centres the image on each axis where it is smaller than the view, else keeps the view covered.
     */
    private void keepInView() {
        RectF image = getImageRect();

        if (image != null) {
            matrix.postTranslate(offset(image.left, image.right, getWidth()), offset(image.top, image.bottom, getHeight()));
            setImageMatrix(matrix);
        }
    }

    /**
     * Returns how far to move one axis. Examples with size 1000: an image spanning 100 to 700 fits
     * and moves by (1000-600)/2-100 = 100, to 200..800. One spanning 50 to 2050 moves by -50. One
     * spanning -1500 to 500 moves by 500. One spanning -500 to 1500 stays put.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }

        return 0;
    }

    private RectF getImageRect() {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return null;
        }

        // Maps the drawable's intrinsic bounds through the matrix to get where the image sits in
        // view coordinates.
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(image);
        return image;
    }
}
