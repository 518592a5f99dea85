package com.sylalio.kdw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image under ClipImageLayout's mask: it can be zoomed with two fingers and dragged, and it
 * always covers the clip window, the centred square inset by the horizontal padding on both
 * sides (the same window CircleMaskView draws).
 */
public class ClipImageView extends ImageView {

    /**
     * Largest zoom, relative to the scale that just covers the window.
     */
    private static final float MAX_ZOOM = 4f;

    private int horizontalPadding;
    private float minScale;
    private final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final RectF imageRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ClipImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The factor is limited so the scale stays between minScale and MAX_ZOOM times it.
                float factor = Math.max(minScale / scale, Math.min(detector.getScaleFactor(), minScale * MAX_ZOOM / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitToWindow();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitToWindow();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitToWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Returns what shows inside the clip window, as a square bitmap of the window's size in
     * pixels.
     */
    public Bitmap getClippedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        int size = getWidth() - 2 * horizontalPadding;
        Bitmap clipped = Bitmap.createBitmap(bitmap, horizontalPadding, (getHeight() - size) / 2, size, size);
        bitmap.recycle();
        return clipped;
    }

    /**
     * Scales the image so its shorter side just covers the window, and centres it. Does nothing
     * until both the image and the view size are known.
     */
    private void fitToWindow() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int size = getWidth() - 2 * horizontalPadding;
        minScale = Math.max(size / (float) width, size / (float) height);
        matrix.setScale(minScale, minScale);
        matrix.postTranslate((getWidth() - width * minScale) / 2, (getHeight() - height * minScale) / 2);
        setImageMatrix(matrix);
    }

    private float getScale() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Moves the image back so no gap opens between its edges and the window, then shows it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(imageRect);
        int size = getWidth() - 2 * horizontalPadding;
        float left = horizontalPadding;
        float right = left + size;
        float top = (getHeight() - size) / 2f;
        float bottom = top + size;
        float dx = 0;
        float dy = 0;
        if (imageRect.left > left) {
            dx = left - imageRect.left;
        } else if (imageRect.right < right) {
            dx = right - imageRect.right;
        }
        if (imageRect.top > top) {
            dy = top - imageRect.top;
        } else if (imageRect.bottom < bottom) {
            dy = bottom - imageRect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
