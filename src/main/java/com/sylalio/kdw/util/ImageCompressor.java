/*
 * Decodes a drawable resource at reduced size and returns it as a bitmap. It reads the resource's
 * bounds first, then derives a target width and height from the limits while keeping the aspect
 * ratio. The image is then decoded with a power-of-two sample size and resized exactly if it is
 * still too large. The result can also be written to a file in the chosen format and quality, and
 * loadDrawable wraps it as a Drawable. A single shared instance is created lazily through a holder
 * class.
 */
package com.sylalio.kdw.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.sylalio.kdw.application.ApplicationController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ImageCompressor {
    public static final String FILE_SCHEME = "file";
    public static final String CONTENT_SCHEME = "content";

    public static ImageCompressor getInstance() {
        return CompressorHolder.instance;
    }

    /**
     * Decodes the resource twice: the first pass with inJustDecodeBounds only fills outWidth and
     * outHeight, and the second pass decodes the pixels.
     */
    private Bitmap decodeScaledBitmap(Context context, CompressOptions compressOptions) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), compressOptions.resourceId, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // The argument pairs are swapped for the height call so each side is fitted to the other's
        // limit. Example: a 1000x1000 image with limits 400x800 gives width 400 and height 400.
        int maxWidth = calculateTargetSize(compressOptions.maxWidth, compressOptions.maxHeight, outWidth, outHeight);
        int maxHeight = calculateTargetSize(compressOptions.maxHeight, compressOptions.maxWidth, outHeight, outWidth);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(outWidth, outHeight, maxWidth, maxHeight);

        Bitmap unscaledBitmap = BitmapFactory.decodeResource(context.getResources(), compressOptions.resourceId, options);
        Bitmap scaledBitmap;
        // Sampling only divides by powers of two, so the decoded bitmap can still exceed the
        // target. In that case it is resized, and the larger intermediate is recycled to free its
        // memory.
        if (unscaledBitmap.getWidth() > maxWidth || unscaledBitmap.getHeight() > maxHeight) {
            scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap, maxWidth, maxHeight, true);
            unscaledBitmap.recycle();
        } else {
            scaledBitmap = unscaledBitmap;
        }

        if (compressOptions.outputFile != null) {
            saveBitmap(compressOptions, scaledBitmap);
        }
        return scaledBitmap;

    }

    /**
     * A failure to open the output file is only logged.
     */
    private void saveBitmap(CompressOptions compressOptions, Bitmap scaledBitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(compressOptions.outputFile);
        } catch (FileNotFoundException e) {
            Log.e("ImageCompress", e.getMessage());
        }
        scaledBitmap.compress(compressOptions.format, compressOptions.quality, fos);
    }

    /**
     * Returns the largest power of two not above the smaller shrink ratio, so both sampled sides
     * stay at least the desired size. Example: 1000x1000 down to 400x400 gives ratio 2.5 and
     * sample size 2.
     */
    private static int calculateSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {

        final double widthRatio = actualWidth / (double) desiredWidth;
        final double heightRatio = actualHeight / (double) desiredHeight;
        final double sampleSize = Math.min(widthRatio, heightRatio);

        float n = 1.0f;
        while ((n * 2) <= sampleSize) {
            n *= 2;
        }

        return (int) n;
    }

    /**
     * Computes one side's target from its own limit max and the other side's limit scaledMax,
     * where 0 means no limit. With both limits 0 the actual size is kept. With only max at 0, the
     * side scales by the other side's ratio. Otherwise max is used, unless keeping the aspect
     * ratio would push the other side past scaledMax, in which case it is shrunk to fit.
     */
    private static int calculateTargetSize(int max, int scaledMax,
                                           int actual, int scaledActual) {
        int outWidth = 0;
        if (max == 0 && scaledMax == 0) {
            outWidth = actual;
        } else if (max == 0) {
            double factor = scaledMax / (double) scaledActual;
            outWidth = (int) (factor * actual);
        } else if (scaledMax == 0) {
            outWidth = max;
        } else {
            double factor = scaledActual / (double) actual;
            if (max * factor > scaledMax) {
                outWidth = (int) (scaledMax / factor);
            } else {
                outWidth = max;
            }
        }
        return outWidth;
    }

    /**
     * No output file is set here, so the scaled bitmap is only returned and never saved.
     */
    public Drawable loadDrawable(Context context, int resourceId, int maxWidth, int maxHight) {
        CompressOptions compressOptions = new CompressOptions();
        compressOptions.resourceId = resourceId;
        compressOptions.maxHeight = maxHight;
        compressOptions.maxWidth = maxWidth;
        return toDrawable(decodeScaledBitmap(context, compressOptions));
    }

    public Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(ApplicationController.getInstance().getResources(), bitmap);
    }

    /**
     * Defaults are a 400x800 bound and JPEG at quality 30. A bound of 0 on one side leaves that
     * side unconstrained.
     */
    public static class CompressOptions {
        public static final int DEFAULT_MAX_WIDTH = 400;
        public static final int DEFAULT_MAX_HEIGHT = 800;
        public int maxWidth = DEFAULT_MAX_WIDTH;
        public int maxHeight = DEFAULT_MAX_HEIGHT;
        public String sourcePath;
        public File outputFile;
        public Uri uri;
        public int resourceId;
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        public int quality = 30;
    }

    /**
     * The holder class is initialised on the first getInstance call, which gives lazy creation
     * without explicit locking.
     */
    private static class CompressorHolder {
        public static ImageCompressor instance = new ImageCompressor();
    }
}
