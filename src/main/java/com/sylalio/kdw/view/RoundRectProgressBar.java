package com.sylalio.kdw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A horizontal bar with fully rounded ends: a gray track filled in red from the left by the
 * current progress out of 100.
 */
public class RoundRectProgressBar extends View {

    private static final int MAX_PROGRESS = 100;

    private int trackColor = Color.parseColor("#eeeeee");
    private int progressColor = Color.parseColor("#e73828");
    private int currentProgress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundRectProgressBar(Context context) {
        this(context, null);
    }

    public RoundRectProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param progress 0 to 100; more draws a full bar
     */
    public void setCurrentProgress(int progress) {
        this.currentProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a set height the bar is 8dp high.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(trackColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        int progress = Math.min(currentProgress, MAX_PROGRESS);
        if (progress > 0) {
            // A fill narrower than the bar height is still drawn as a full round cap.
            rect.right = Math.max(getWidth() * progress / (float) MAX_PROGRESS, getHeight());
            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
