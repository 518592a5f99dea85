/*
 * Stacks an image view, which the user zooms and moves, under a circular or square mask. Both fill
 * the layout. Every image setter forwards to the image view, and getClippedBitmap asks that view
 * for the area under the mask. The constructor converts a 50 dp horizontal padding to pixels and
 * gives the same value to both children, so the image's crop area and the drawn mask line up.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.sylalio.kdw.R;

public class ClipImageLayout extends RelativeLayout {
    /**
     * Despite the names, this field holds the zoomable image and mClipImageView holds the mask
     * overlay.
     */
    private ClipImageView mZoomImageView;
    private CircleMaskView mClipImageView;

    /**
     * This is the padding of the image, in DP.
     */
    private int horizontalPadding = 50;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mZoomImageView = new ClipImageView(context);
        mClipImageView = new CircleMaskView(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClipImageLayout);
        // Styleable index 0 selects the shape: 0, which is also the default when the attribute is
        // absent, gives a round mask, and any other value gives a non-round one.
        int circleType = typedArray.getInt(0, 0);
        mClipImageView.setRound(circleType == 0);
        typedArray.recycle();

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Children draw in the order they are added, so the mask added second lies above the
        // image.
        addView(mZoomImageView, mLayoutParams);
        addView(mClipImageView, mLayoutParams);

        // The pixels of the horizontal padding of the image.
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                horizontalPadding, getResources().getDisplayMetrics());
        mZoomImageView.setHorizontalPadding(horizontalPadding);
        mClipImageView.setHorizontalPadding(horizontalPadding);
    }

    /**
     * Only stores the value; the children keep the padding they were given in the constructor.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    /**
     * 裁剪图片
     */
    public Bitmap getClippedBitmap() {
        // Both the source bitmap and the crop geometry live in the image view, so this layout only
        // forwards the call.
        return mZoomImageView.getClippedBitmap();
    }

    /**
     * 给ImageView设置图片
     */
    public void setImageBitmap(Bitmap bitmap) {
        mZoomImageView.setImageBitmap(bitmap);
    }

    /**
     * 给ImageView设置图片
     */
    public void setImageDrawable(Drawable drawable) {
        mZoomImageView.setImageDrawable(drawable);
    }

    /**
     * 给ImageView设置图片
     */
    public void setImageResource(int resId) {
        mZoomImageView.setImageResource(resId);
    }

    /**
     * 给ImageView设置图片
     */
    public void setImageURI(Uri uri) {
        mZoomImageView.setImageURI(uri);
    }
}
