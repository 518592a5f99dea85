/*
 * Encodes text as a black-and-white QR code of the requested size and optionally draws a logo over
 * its centre. The result is written as a JPEG to destPath, and the method returns whether that
 * write succeeded. Null or empty content returns false without doing any work. Any exception
 * during encoding or writing is printed and also yields false.
 */
package com.sylalio.kdw.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtil {
    // width,height 要生成的二维码宽高
    public static boolean createQrCode(String content, int width, int height, Bitmap logo, String destPath) {
        boolean flag = false;
        if (content != null && !"".equals(content)) {
            try {
                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // Level H keeps the code readable with part of it covered, which leaves room for
                // the logo drawn over the centre.
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                BitMatrix biteMatrix = new QRCodeWriter().encode(
                        content, BarcodeFormat.QR_CODE, width, height, hints);
                // The matrix is read at column j, row i and stored row by row, so pixel (j, i)
                // goes to index i*width + j. Example: with width 200, point (3, 2) lands at index
                // 403.
                int[] pixels = new int[width * height];
                for (int i = 0; i < height; i++)
                    for (int j = 0; j < width; j++) {
                        if (biteMatrix.get(j, i))
                            pixels[i * width + j] = 0xff000000;
                        else
                            pixels[i * width + j] = 0xffffffff;
                    }

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                if (logo != null)
                    bitmap = overlapBitmap(bitmap, logo);
                if (bitmap != null) {
                    // The finally block closes the stream even if compress throws, and flag stays
                    // false on any failure.
                    FileOutputStream out = new FileOutputStream(destPath);
                    try {
                        flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Returns null when the QR bitmap is null or has a zero side, and returns the QR unchanged
     * when the logo is null or empty. Otherwise it draws the logo, scaled to one fifth of the QR
     * width, onto a new bitmap.
     */
    private static Bitmap overlapBitmap(Bitmap qr, Bitmap blender) {
        if (qr == null)
            return null;
        if (blender == null)
            return qr;
        int width = qr.getWidth();
        int height = qr.getHeight();
        int blenderWidth = blender.getWidth();
        int blenderHeight = blender.getHeight();
        if (width == 0 || height == 0)
            return null;
        if (blenderWidth == 0 || blenderHeight == 0)
            return qr;
        // Example: a 500 px code with a 200 px logo gives a scale of 0.5, so the logo is drawn 100
        // px wide.
        float scaleBlend = (width * 1.0f) / 5 / blenderWidth;
        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(ret);
            canvas.drawBitmap(qr, 0, 0, null);
            // Scaling about the canvas centre and then drawing at the unscaled centred offset
            // keeps the logo centred after scaling.
            canvas.scale(scaleBlend, scaleBlend, width / 2, height / 2);
            canvas.drawBitmap(blender, (width - blenderWidth) / 2, (height - blenderHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            ret = null;
            e.getStackTrace();
        }
        return ret;
    }
}
