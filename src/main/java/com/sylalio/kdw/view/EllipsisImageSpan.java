/*
 * Draws a drawable sized to the text's line spacing in place of spanned text. When ellipsizing has
 * put an ellipsis or two-dot leader there, that character is drawn as text instead. loadDrawable
 * builds and weakly caches the sized drawable that both getSize and draw use.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class EllipsisImageSpan extends ImageSpan {
    // 此字符用来占位，绘制时遇到它直接绘制文字
    private static final char[] ELLIPSIS = {'…'};
    private static final char[] TWO_DOT_LEADER = {'\u2025'};
    private WeakReference<Drawable> drawableRef;


    public EllipsisImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public EllipsisImageSpan(Drawable b) {
        super(b);
    }

    /**
     * The span's width is the drawable's width. The line metrics are copied from the paint, so the
     * image does not change the line height.
     */
    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = loadDrawable(paint);

        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = new Paint.FontMetricsInt();
            paint.getFontMetricsInt(fmPaint);
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;
            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        String s = text.toString().substring(start, end);
        if (ELLIPSIS[0] != s.charAt(0) && TWO_DOT_LEADER[0] != s.charAt(0)) { // 省略号不绘制图片
            Drawable d = loadDrawable(paint);
            canvas.save();

            Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
            paint.getFontMetricsInt(fm);

            Rect rect = d.getBounds();

            // Moving to baseline plus ascent puts the drawable's top on the text's ascent line.
            canvas.translate(x, y + fm.ascent);
            d.draw(canvas);
            canvas.restore();
        } else {
            canvas.save();
            canvas.drawText(s, x, y, paint);
            canvas.restore();
        }
    }

    private Drawable loadDrawable(Paint paint) {
        Drawable d = null;

        if (drawableRef != null) {
            d = drawableRef.get();
        }

        // The drawable is rebuilt when the weak reference has been cleared. Its bounds form a
        // square whose side is the paint's recommended line spacing, taken from the paint in use
        // at build time.
        if (d == null) {
            d = getDrawable();
            d.setBounds(new Rect(0, 0,
                    paint.getFontMetricsInt(null),
                    paint.getFontMetricsInt(null)));
            drawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }
}
