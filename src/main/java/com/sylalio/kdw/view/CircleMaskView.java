/*
 * Draws a translucent overlay across the whole view that leaves a framed window open in the
 * middle. The window is the view width minus the horizontal padding on each side and is centred
 * vertically. In round mode each draw builds a fresh bitmap mask with a circular hole through
 * buildMask and paints it. Otherwise it draws the four dark strips around a square and a rectangle
 * outline straight onto the canvas.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleMaskView extends View {

	private int strokeColor = Color.parseColor("#FFFFFF");
	private int strokeWidth = 1;
	private Bitmap maskBitmap;
	private Canvas maskCanvas;
	private Paint paint;
	private int horizontalPadding;
	private int topOffset;
	private int circleDiameter;
	private boolean round = false;

	public CircleMaskView(Context context) {
		this(context, null);
	}

	public CircleMaskView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Turns the 1 dp default into pixels, e.g. 3 px at a density of 3; buildMask sets its own
		// 2 px stroke instead.
		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (round) {
			this.buildMask(getWidth(), getHeight());
			canvas.drawBitmap(maskBitmap, 0, 0, null);
		}else{
		//绘制主窗口上下左右四边阴影矩形部分
		circleDiameter = getWidth() - horizontalPadding * 2;
		// Centres the square vertically: width 1080, padding 90 and height 1500 give a 900 px side
		// with 300 px bands above and below.
		topOffset = (getHeight() - circleDiameter) / 2;
		paint.setColor(Color.parseColor("#aa000000"));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint);
		canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(), getHeight(), paint);
		canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding, topOffset, paint);
		canvas.drawRect(horizontalPadding, getHeight() - topOffset, getWidth() - horizontalPadding, getHeight(), paint);
		//绘制边框
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(horizontalPadding, topOffset, getWidth() - horizontalPadding, getHeight() - topOffset, paint);
		}
	}

	public void setHorizontalPadding(int padding) {
		this.horizontalPadding = padding;
	}

	public void buildMask(int width, int height) {
		circleDiameter = getWidth() - horizontalPadding * 2;
		// Clears settings left on the shared paint by earlier draws, which is why anti-aliasing
		// has to be set again afterwards.
		paint.reset();

		paint.setColor(strokeColor);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		maskCanvas = new Canvas(maskBitmap);
		maskCanvas.drawColor(Color.parseColor("#88000000")); // 背景
		maskCanvas.drawCircle(width / 2.0f, height / 2.0f, circleDiameter / 2.0f, paint);

		paint.reset();
		paint.setAlpha(0);
		// DST_IN with a zero-alpha source keeps the destination only where the source is opaque,
		// so drawing the circle clears its inside to transparent and leaves only the ring outside
		// the smaller radius.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeWidth(1);

		Path clipPath = new Path();
		clipPath.addCircle(width / 2.0f, height / 2.0f, circleDiameter / 2.0f - paint.getStrokeWidth(), Path.Direction.CCW);

		maskCanvas.drawPath(clipPath, paint);

	}

	public boolean isRound() {
		return round;
	}

	public void setRound(boolean round) {
		this.round = round;
	}

}
