/*
 * Center-crops a bitmap into an outWidth×outHeight rounded rectangle. transform picks one scale
 * that fills the target and offsets the image to center it. It then paints the image through a
 * shader onto a pooled or new ARGB_8888 bitmap. getId includes radius and margin, so Glide caches
 * each combination separately.
 */
package com.sylalio.kdw.component.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedTransformation extends BitmapTransformation {

    private int radius;
    private int margin;

    public RoundedTransformation(Context context, int radius, int margin) {
        super(context);
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                  int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        float scale;
        float dx = 0, dy = 0;
        // 等比缩放填满目标区域并居中
        if (width * outHeight > outWidth * height) {
            scale = (float) outHeight / height;
            dx = (outWidth - width * scale) * 0.5f;
        } else {
            scale = (float) outWidth / width;
            dy = (outHeight - height * scale) * 0.5f;
        }

        //可以设置不同的BitmapShader
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The translation is applied after scaling, so dx and dy are in output pixels.
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        shader.setLocalMatrix(matrix);

        // Reuses a pooled bitmap of exactly the output size and config when one is available.
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        // The margin insets all four sides, so nothing is drawn in a border of that width. radius
        // serves as both the x and y corner radius.
        RectF rectF = new RectF(margin, margin, outWidth - margin, outHeight - margin);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
