/*
 * Decodes, samples, scales, rotates, encodes and saves Android bitmaps for the app's image
 * handling. Most loaders work in two passes. A bounds-only decode fills outWidth and outHeight, a
 * sample size is computed from them and the requested size, and a second decode with reset or
 * fresh options reads the reduced pixels. The URI loaders then build a Matrix from the EXIF
 * orientation plus a scale and draw the decoded bitmap through it with Bitmap.createBitmap.
 * Encoding helpers turn bitmaps into JPEG or PNG bytes, Base64 text, or files under the app's
 * internal, external or cache directories, and several of them log failures instead of throwing.
 * The only shared state is the two static thumbnail settings read by encodeThumbnailBase64.
 */
package com.sylalio.kdw.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylalio.kdw.application.ApplicationController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class ImageUtils {

    /**
     * Width and height holder used for view sizes, decoded image bounds and targets. The
     * no-argument constructor leaves both at 0, and the fields are public and mutable.
     */
    public static class ImageSize {
        public ImageSize() {
        }

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int width;
        public int height;
    }

    /**
     * Picks each dimension from the first positive value in a fallback chain: the laid-out size
     * (skipped when the layout param is WRAP_CONTENT), then the layout param itself, then the
     * ImageView's max size read by reflection, then the screen size. MATCH_PARENT and WRAP_CONTENT
     * are negative constants, so they fall through the <= 0 checks. The view must have layout
     * params, because params is dereferenced without a null check.
     */
    public static ImageSize getViewSize(ImageView imageView) {
        ImageSize imageSize = new ImageSize();
        DisplayMetrics displayMetrics = imageView.getContext().getResources()
                .getDisplayMetrics();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int width = params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView
                .getWidth();
        // Before layout getWidth() returns 0, so a fixed layout width such as 300 is taken here.
        if (width <= 0)
            width = params.width;
        if (width <= 0)
            width = getImageViewIntField(imageView, "mMaxWidth");
        if (width <= 0)
            width = displayMetrics.widthPixels;
        int height = params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView
                .getHeight();
        if (height <= 0)
            height = params.height;
        if (height <= 0)
            height = getImageViewIntField(imageView, "mMaxHeight");
        if (height <= 0)
            height = displayMetrics.heightPixels;
        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }

    /**
     * Opens the file first, so a missing path returns null before any decoding. The bounds pass
     * then reads by path, while the pixel pass reads from the opened stream, which finally closes
     * even if decoding throws.
     */
    public static Bitmap loadSampledFile(String pathName, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;

        FileInputStream is = null;
        try {
            is = new FileInputStream(pathName);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return bitmap;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();

        // The bounds-only decode returns no bitmap but fills options.outWidth and outHeight, which
        // calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        // The decoder gets a 100 KB scratch buffer. RGB_565 uses two bytes per pixel with no
        // alpha, which halves memory against ARGB_8888 but drops transparency.
        options.inTempStorage = new byte[1024 * 100];
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        try {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Uses the same two-pass sampling as loadSampledFile, reading the resource through the
     * application's Resources. The second call reuses the options object, so inJustDecodeBounds
     * must be reset to false first or no bitmap would come back.
     */
    public static Bitmap loadSampledResource(int resID, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(ApplicationController.getInstance().getResources(), resID, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeResource(ApplicationController.getInstance().getResources(), resID, options);
    }

    /**
     * Samples only when both raw edges exceed the request, and uses the smaller of the two rounded
     * ratios. For a 4000x3000 image and a 1000x1000 request the ratios are 4 and 3, giving 3. The
     * decoder rounds that down to the power of two 2, so the decode is 2000x1500. A 4000x800 image
     * gives 1, because its height is already under 1000.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;

        int inSampleSize = 1;
        if (rawWidth > reqWidth && rawHeight > reqHeight) {
            final int widthRatio = Math.round((float) rawWidth / (float) reqWidth);
            final int heightRatio = Math.round((float) rawHeight / (float) reqHeight);
            inSampleSize = Math.min(widthRatio, heightRatio);
        }
        return inSampleSize;
    }

    /**
     * Uses the same both-edges condition as calculateInSampleSize but takes the larger rounded
     * ratio, so the result fits inside the target rather than covering it. For example, 4000x3000
     * against 1000x1000 gives max(3, 4) = 4.
     */
    public static int calculateSampleSize(ImageSize rawSize, ImageSize targetSize) {
        final int rawHeight = rawSize.height;
        final int rawWidth = rawSize.width;
        final int reqWidth = targetSize.width;
        final int reqHeight = targetSize.height;

        int inSampleSize = 1;
        if (rawWidth > reqWidth && rawHeight > reqHeight) {
            int heightRatio = Math.round((float) rawHeight / (float) reqHeight);
            int widthRatio = Math.round((float) rawWidth / (float) reqWidth);
            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * Divides raw by target per edge with integer division and takes the larger quotient. Every
     * scale type, and a null view, reach this same formula. For 4000x3000 against 1080x1920 the
     * quotients are 3 and 1, giving 3. A target edge of 0 throws ArithmeticException from the
     * integer division.
     */
    public static int calculateSampleSizeForView(ImageSize rawSize, ImageSize targetSize, ImageView imageView) {
        final int rawWidth = rawSize.width;
        final int rawHeight = rawSize.height;
        final int reqWidth = targetSize.width;
        final int reqHeight = targetSize.height;
        int inSample;
        if (imageView == null) {
            inSample = Math.max(rawWidth / reqWidth, rawHeight / reqHeight);
        } else {
            switch (imageView.getScaleType()) {
                case FIT_CENTER:
                case FIT_XY:
                case FIT_START:
                case FIT_END:
                case CENTER_INSIDE:
                    inSample = Math.max(rawWidth / reqWidth, rawHeight / reqHeight);
                    break;
                case CENTER:
                case CENTER_CROP:
                case MATRIX:
                    inSample = Math.max(rawWidth / reqWidth, rawHeight / reqHeight);
                    break;
                default:
                    inSample = Math.max(rawWidth / reqWidth, rawHeight / reqHeight);
                    break;
            }
        }
        // When the image is smaller than the target both quotients are 0, so the clamp returns 1
        // and the decode stays at full size.
        return inSample < 1 ? 1 : inSample;
    }

    /**
     * Reads a private int field declared on ImageView by reflection. Any exception is swallowed
     * and yields 0. Values of 0 or less and Integer.MAX_VALUE also yield 0, so getViewSize treats
     * them as unset and moves on to the screen size.
     */
    private static int getImageViewIntField(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;

                Log.e("TAG", fieldValue + "");
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Decodes only the image header, so outWidth and outHeight are filled without allocating
     * pixels. The stream is read from its current position and left partly consumed, so it must be
     * reopened or reset before a full decode.
     */
    public static ImageSize readImageSize(InputStream stream) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        return new ImageSize(options.outWidth, options.outHeight);
    }

    /**
     * Writes the bitmap as PNG to dirPath/fileName under the app-specific external files
     * directory, creating missing folders. The quality argument does not affect PNG, which is
     * lossless. Errors are logged rather than thrown; if the stream never opened, the flush in
     * finally fails on null and that failure is logged too.
     */
    public static void saveToExternalFiles(Bitmap bitmap, String dirPath, String fileName) throws IOException {
        FileOutputStream fos = null;
        try {
            String prefix = ApplicationController.getInstance().getExternalFilesDir(null).getAbsolutePath();
            File dir = new File(prefix+"/"+dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f = new File(dir.getAbsoluteFile()+"/"+fileName);
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            try {
                fos.flush();
                fos.close();
            }catch (Exception e){
                Logger.e(e.toString());
            }
        }
    }

    /**
     * Does the same PNG write as saveToExternalFiles, but under the internal directory returned by
     * getFilesDir.
     */
    public static void saveToInternalFiles(Bitmap bitmap, String dirPath, String fileName) throws IOException {
        FileOutputStream fos = null;
        try {
            String prefix = ApplicationController.getInstance().getFilesDir().getAbsolutePath();
            File dir = new File(prefix+"/"+dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f = new File(dir.getAbsoluteFile()+"/"+fileName);
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            try {
                fos.flush();
                fos.close();
            }catch (Exception e){
                Logger.e(e.toString());
            }
        }
    }

    /**
     * Does the same PNG write under the internal cache directory. The data first goes to fileName
     * plus .temp and is then renamed to fileName, so the final name appears only after compress
     * returns. The boolean result of renameTo is not checked.
     */
    public static void saveToCache(Bitmap bitmap, String dirPath, String fileName) throws IOException {
        FileOutputStream fos = null;
        try {
            String prefix = ApplicationController.getInstance().getCacheDir().getAbsolutePath();
            File dir = new File(prefix + "/" + dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f = new File(dir.getAbsoluteFile()+"/"+fileName+".temp");
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            f.renameTo(new File(dir.getAbsoluteFile()+"/"+fileName));
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            try {
                fos.flush();
                fos.close();
            }catch (Exception e){
                Logger.e(e.toString());
            }
        }
    }

    /**
     * Does the same temp-then-rename PNG write as saveToCache, rooted at getExternalCacheDir. That
     * directory can be null when external storage is unavailable, and the resulting exception is
     * logged.
     */
    public static void saveToExternalCache(Bitmap bitmap, String dirPath, String fileName) throws IOException {
        FileOutputStream fos = null;
        try {
            String prefix = ApplicationController.getInstance().getExternalCacheDir().getAbsolutePath();
            File dir = new File(prefix+"/"+dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f = new File(dir.getAbsoluteFile()+"/"+fileName+".temp");
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            f.renameTo(new File(dir.getAbsoluteFile()+"/"+fileName));
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            try {
                fos.flush();
                fos.close();
            }catch (Exception e){
                Logger.e(e.toString());
            }
        }
    }

    /**
     * Writes JPEG bytes to targetFile, either at quality 100 or re-encoded at lower quality until
     * the output is at most sizeLimit kilobytes. The stream is closed in the try and again in
     * finally. Closing an already closed FileOutputStream has no effect, and the finally close
     * covers paths where the write throws.
     */
    public static void writeBitmapToFile(File targetFile, Bitmap bitmap, boolean needSizeLimit, int sizeLimit) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(targetFile);
            if (needSizeLimit) {
                fos.write(toJpegBytesUnderKb(bitmap, (float) sizeLimit));
            } else {
                fos.write(toJpegBytes(bitmap));
            }
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        return toJpegBytesWithQuality(bitmap, 100);
    }

    /**
     * Encodes the whole bitmap as JPEG in memory at the given quality, from 0 to 100. Flush and
     * close do nothing on a ByteArrayOutputStream, and toByteArray still works after close.
     */
    public static byte[] toJpegBytesWithQuality(Bitmap bitmap, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOS);
        try {
            byteArrayOS.flush();
            byteArrayOS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOS.toByteArray();
    }

    /**
     * Starts at quality 100 and re-encodes one step lower each pass while the output is larger
     * than limitKb, measured as bytes / 1024. For a limit of 200 and a 350 KB encoding at 100, the
     * loop tries 99, 98 and so on until a pass lands at or under 200 KB. It stops at quality 0 at
     * the latest, so at most 100 encodings run. A null bitmap returns null.
     */
    public static byte[] toJpegBytesUnderKb(Bitmap bitmap, float limitKb) {
        if (bitmap != null) {
            int options = 100;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            while (baos.toByteArray().length / 1024.0f > limitKb) {
                // reset empties the stream, so each pass measures only the newest encoding instead
                // of appending it to the previous one.
                baos.reset();
                if (--options <= 0)
                    break;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                System.out.println("------质量--------" + baos.toByteArray().length / 1024.0f);
            }
            return baos.toByteArray();
        } else {
            return null;
        }
    }


    /**
     * 压缩图片
     */
    public static Bitmap compressAndResample(Bitmap sourceBitmap, int compress, int reqWidth, int reqHeight) {
        // Re-encodes the bitmap as JPEG at quality compress, then decodes those bytes with a
        // sample size from calculateInSampleSize. The result therefore carries both the JPEG
        // quality loss and the reduced size, in RGB_565. The source bitmap is not recycled.
        if (sourceBitmap == null)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, compress, baos);
        byte[] imgByte = baos.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds read from the encoded bytes equal the source bitmap's own width and height.
        BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        options.inTempStorage = new byte[1024 * 100];
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, options);
    }

    /**
     * Decodes the file with sampling, then passes the sampled bitmap through an in-memory JPEG
     * round trip at quality compress. pathName must hold a decodable image, because the sampled
     * bitmap is used without a null check.
     */
    public static Bitmap loadCompressedFile(String pathName, int compress, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap tmp = BitmapFactory.decodeFile(pathName, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The decoded, sampled bitmap is re-encoded at the given quality. It is then decoded with
        // the same options at sample size 1, which no longer request bounds only.
        tmp.compress(Bitmap.CompressFormat.JPEG, compress, baos);
        byte[] imgByte = baos.toByteArray();
        // Sampling is reset because the bytes already hold the reduced image; decoding them at the
        // earlier sample size would shrink them a second time.
        options.inSampleSize = 1;
        return BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, options);
    }

    /**
     * Performs the same sampled decode as loadCompressedFile but returns the JPEG bytes at quality
     * compress instead of decoding them again. The intermediate bitmap is not recycled.
     */
    public static byte[] fileToJpegBytes(String pathName, int compress, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap tmp = BitmapFactory.decodeFile(pathName, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        tmp.compress(Bitmap.CompressFormat.JPEG, compress, baos);
        byte[] imgByte = baos.toByteArray();
        return imgByte;
    }


    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // postRotate turns around the origin, and createBitmap sizes the output to the rotated
        // bounds. A turn of 90 or 270 therefore swaps width and height, so 400x300 becomes
        // 300x400.
        matrix.postRotate(angle);
        // create new bitmap object
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap,0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
        // The input bitmap is recycled unless it is the one returned, so callers must not use it
        // after this call.
        if (bitmap != null && resizedBitmap != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Maps only the three pure rotation orientation tags to 90, 180 or 270 degrees. Flips,
     * transpose, transverse, a missing tag and an unreadable file all return 0, so passing this
     * value to rotateBitmap never mirrors.
     */
    public static int readExifRotation(String imgPath) {
        int degree = 0;
        int orientation = 1;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                default:
                    degree = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap scaleBitmap(final Bitmap bitmap, int newWidth, int newHeight) {

        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();

        // The factors are target over source, and the matrix scales by them directly. For 400x300
        // with a target of 200x200, the factors are 0.5 and 0.67; neither exceeds 1, so the larger
        // one, 0.67, is used, giving 267x200.
        final float widthScale = newWidth / (float) srcWidth;
        final float heightScale = newHeight / (float) srcHeight;
        float scale = 1;

        // When either factor exceeds 1, the smaller one is used. For example, 100x100 toward
        // 200x150 gives factors 2 and 1.5 and a 150x150 result. A mixed case such as 400x100
        // toward 200x200 (0.5 and 2) also takes this branch and uses 0.5, giving 200x50.
        if (widthScale > 1 || heightScale > 1) {
            scale = widthScale < heightScale ? widthScale : heightScale;
        } else if (widthScale < 1 || heightScale < 1) {
            scale = widthScale < heightScale ? heightScale : widthScale;
        } else {
            scale = 1;
        }
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(scale, scale);

        Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
        return resized;
    }

    /**
     * Returns Base64 text of the fileToJpegBytes output, sampled toward reqWidth x reqHeight and
     * encoded at quality quantity.
     */
    public static String encodeFileToBase64(String path, int quantity, int reqWidth, int reqHeight) {
        String data = CommonUtils.base64Encode(fileToJpegBytes(path, quantity, reqWidth, reqHeight));
        return data;
    }

    /**
     * Applies quality quantity and sampling through compressAndResample, then encodes the
     * resampled bitmap once more at quality 100 before Base64. The text therefore carries the loss
     * of the first encoding. bitmap must be non-null, because the result of compressAndResample is
     * used directly.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap, int quantity, int reqWidth, int reqHeight) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap compressedBitmap = compressAndResample(bitmap, quantity, reqWidth, reqHeight);
        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String data = CommonUtils.base64Encode(baos.toByteArray());
        return data;
    }


    ///////////////////////////////////图片处理//////////////////////////////////

    public static Bitmap loadScaledFromPath(Context context, String pathName, int reqWidth, int reqHeight) throws IOException {
        return loadScaledFromUri(context, Uri.parse("file://"+pathName), reqWidth, reqHeight);
    }

    /**
     * Resolves the URI to a filesystem path and decodes it with a power-of-two sample size. One
     * createBitmap call then applies the EXIF orientation and the scale, and center-crops to the
     * reqWidth:reqHeight aspect when the image is more elongated than that. Unknown schemes, empty
     * content queries and an out-of-memory error while building the result all return null. On
     * success the intermediate decoded bitmap is recycled.
     */
    public static Bitmap loadScaledFromUri(Context context, Uri imageUri, int reqWidth, int reqHeight) throws IOException {
        Bitmap bitmap = null;

        String path;
        if(imageUri.getScheme().equals("file")) {
            // substring(5) drops the "file:" text and keeps the rest, slashes included, as the
            // path.
            path = imageUri.toString().substring(5);
        } else if(imageUri.getScheme().equals("content")) {
            // For content URIs the MediaStore DATA column supplies the file path. That column must
            // hold a readable path, since both ExifInterface and decodeFile open the file by path.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(imageUri, filePathColumn, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return bitmap;
                }
                path = cursor.getString(0);
            } finally {
                cursor.close();
            }
        } else {
            return bitmap;
        }

        ExifInterface ei = new ExifInterface(path);

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, ops);

        final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        final int w = ops.outWidth;
        final int h = ops.outHeight;
        final int maxEdge = w > h ? w : h;
        final int minEdge = w > h ? h : w;
        // imageRatio is long edge over short edge, so it is at least 1 in either orientation,
        // while requestRatio keeps the caller's width over height.
        final float imageRatio = (float)maxEdge / minEdge;
        final float requestRatio = (float)reqWidth/(float)reqHeight;

        // In the elongated case the short edge is halved while half of it still exceeds reqHeight.
        // For a 4000x2000 file and an 800x600 request, 2.0 > 1.33 selects this branch. Here 2000
        // halves once to 1000, and 500 would fall under 600, so the sample size is 2 and the
        // decode is 2000x1000.
        if (imageRatio > requestRatio) {
            int inSampleSize = 1;
            int originEdge = minEdge;
            while (originEdge / 2 > reqHeight) {
                originEdge = originEdge / 2;
                inSampleSize = inSampleSize << 1;
            }
            // A fresh Options clears the inJustDecodeBounds flag left from the bounds pass.
            ops = new BitmapFactory.Options();
            ops.inSampleSize = inSampleSize;
        } else {
            // Otherwise each edge is halved separately while half of it exceeds reqWidth, which
            // bounds both edges by reqWidth, and the larger sample wins. For 3000x4000 with a
            // 1000x500 request, both edges stop after one halving, giving 2.
            int inSampleSizeWidth = 1;
            int originEdgeW = w;
            while (originEdgeW / 2 > reqWidth) {
                originEdgeW = originEdgeW / 2;
                inSampleSizeWidth = inSampleSizeWidth << 1;
            }
            int inSampleSizeHeight = 1;
            int originEdgeH = h;
            while (originEdgeH / 2 > reqWidth) {
                originEdgeH = originEdgeH / 2;
                inSampleSizeHeight = inSampleSizeHeight << 1;
            }
            ops = new BitmapFactory.Options();
            ops.inSampleSize =  Math.max(inSampleSizeWidth, inSampleSizeHeight);
        }

        try {
            bitmap = BitmapFactory.decodeFile(path, ops);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // After an out-of-memory error the decode is retried once at twice the sample size,
            // halving each edge again. A second failure propagates to the caller.
            ops.inSampleSize =  ops.inSampleSize << 1;
            bitmap = BitmapFactory.decodeFile(path, ops);
        }

        Matrix matrix = new Matrix();

        if (bitmap != null) {
            int bitWidth = bitmap.getWidth();
            int bitHeight = bitmap.getHeight();

            // Orientation values 5 to 8 (transpose, rotate 90, transverse, rotate 270) involve a
            // quarter turn, so the width and height used for the rotation pivot are swapped.
            if ((orientation == 6) || (orientation == 8) || (orientation == 5) || (orientation == 7)) {
                int tmp = bitWidth;
                bitWidth = bitHeight;
                bitHeight = tmp;
            }

            // Flips are set as pre-scales. Rotations replace the matrix with a rotation about the
            // pivot, and transpose and transverse add a vertical flip applied before that
            // rotation.
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.preScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.preScale(1, -1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180, bitWidth / 2f, bitHeight / 2f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(270, bitWidth / 2f, bitHeight / 2f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90, bitWidth / 2f, bitHeight / 2f);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90, bitWidth / 2f, bitHeight / 2f);
                    matrix.preScale(1, -1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(270, bitWidth / 2f, bitHeight / 2f);
                    matrix.preScale(1, -1);
                    break;
                default:
                    break;
            }


            float scale = 0;
            float ws = 0;
            float hs = 0;

            // The scale is appended after the orientation step. In the elongated case the short
            // edge of the decoded bitmap maps to reqHeight, so the 2000x1000 decode gets 600 /
            // 1000 = 0.6. Otherwise both factors use reqWidth and the smaller one is taken, so the
            // longer edge lands on reqWidth.
            if (imageRatio > requestRatio) {
                scale = (float) reqHeight / (float) (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth());
                matrix.postScale(scale, scale);
            } else {
                ws = (float) reqWidth / (float) bitmap.getWidth();
                hs = (float) reqWidth / (float) bitmap.getHeight();
                matrix.postScale(Math.min(ws, hs), Math.min(ws, hs));
            }

            Bitmap result;
            try {
                float ratio = (float) reqWidth/(float)reqHeight;
                int x = 0;
                int y = 0;
                int newWidthTmp = bitmap.getWidth();
                int newHeightTmp = bitmap.getHeight();
                // The crop is cut from the decoded bitmap before the matrix runs. For the
                // 2000x1000 decode and an 800x600 request, the crop height stays 1000, the width
                // becomes 1000 * 800 / 600 = 1333, and x = (2000 - 1333) / 2 = 333. The 0.6 scale
                // then yields about 800x600. A portrait bitmap is cut vertically instead, with
                // height = width * reqWidth / reqHeight.
                if (imageRatio > ratio) {// 如果图片太宽了
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        newHeightTmp = bitmap.getHeight();
                        newWidthTmp = newHeightTmp * reqWidth / reqHeight;
                        x = (bitmap.getWidth() - newWidthTmp) / 2;
                        y = 0;
                    } else {
                        newWidthTmp = bitmap.getWidth();
                        newHeightTmp = newWidthTmp * reqWidth / reqHeight;
                        x = 0;
                        y = (bitmap.getHeight() - newHeightTmp) / 2;
                    }
                }
                result = Bitmap.createBitmap(bitmap , x, y, newWidthTmp, newHeightTmp, matrix, true);
            }catch (OutOfMemoryError e){
                e.printStackTrace();
                Logger.log("OOMHeight:"+bitmap.getHeight()+"Width:"+bitmap.getHeight()+"matrix:"+scale +" "+ws +" "+ hs );
                // On out-of-memory the decoded bitmap is recycled and null is returned, so callers
                // must treat null as failure.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return null;
            }
            // The source is recycled only after result exists, because createBitmap reads from it.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = result;

        }
        return bitmap;
    }

    /**
     * Loads a bitmap fitted inside reqWidth x reqHeight, with EXIF orientation applied and no
     * cropping. Path resolution, the bounds pass, the single out-of-memory retry and the
     * orientation matrix match loadScaledFromUri. A null decode, or an out-of-memory error while
     * building the result, returns null.
     */
    public static Bitmap loadThumbnailFromUri(Context context, Uri imageUri, int reqWidth, int reqHeight) throws IOException {
        Bitmap bitmap = null;
        String path;

        if(imageUri.getScheme().equals("file")) {
            path = imageUri.toString().substring(5);
        } else if(imageUri.getScheme().equals("content")) {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(imageUri, filePathColumn, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return bitmap;
                }
                path = cursor.getString(0);
            } finally {
                cursor.close();
            }
        } else {
            return bitmap;
        }

        ExifInterface ei = new ExifInterface(path);

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, ops);

        final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        // Orientations 5 to 8 store the pixels a quarter turn from how they display. The request
        // is swapped here so the stored width is sampled against the displayed height.
        if ((orientation == 6) || (orientation == 8) || (orientation == 5) || (orientation == 7)) {
            int tmp = reqWidth;
            reqWidth = reqHeight;
            reqHeight = tmp;
        }

        int w = ops.outWidth;
        int h = ops.outHeight;

        // Each edge is halved while half of it still exceeds its request, and the larger sample is
        // used. A 4000x3000 file against 960x960 gives 4 for width (4000, 2000, 1000) and 2 for
        // height (3000, 1500). The sample is therefore 4 and the decode is 1000x750.
        int inSampleSizeWidth = 1;
        int originEdgeW = w;
        while (originEdgeW / 2 > reqWidth) {
            originEdgeW = originEdgeW / 2;
            inSampleSizeWidth = inSampleSizeWidth << 1;
        }
        int inSampleSizeHeight = 1;
        int originEdgeH = h;
        while (originEdgeH / 2 > reqHeight) {
            originEdgeH = originEdgeH / 2;
            inSampleSizeHeight = inSampleSizeHeight << 1;
        }
        ops = new BitmapFactory.Options();

        if(reqWidth != Integer.MAX_VALUE && reqHeight != Integer.MAX_VALUE) {
            ops.inSampleSize = Math.max(inSampleSizeWidth, inSampleSizeHeight);
        } else {
            ops.inSampleSize = Math.max(inSampleSizeWidth, inSampleSizeHeight);
        }

        try {
            bitmap = BitmapFactory.decodeFile(path, ops);
        } catch (OutOfMemoryError e) {
            //Bitmap is too big, so set inSampleSize 2 times bigger to shrink the bitmap.
            e.printStackTrace();
            ops.inSampleSize =  ops.inSampleSize << 1;
            bitmap = BitmapFactory.decodeFile(path, ops);
        }

        Matrix matrix = new Matrix();
        if (bitmap == null) {
            return null;
        }

        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();

        if ((orientation == 6) || (orientation == 8) || (orientation == 5) || (orientation == 7)) {
            int tmp = bitWidth;
            bitWidth = bitHeight;
            bitHeight = tmp;
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.preScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.preScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180, bitWidth / 2f, bitHeight / 2f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270, bitWidth / 2f, bitHeight / 2f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90, bitWidth / 2f, bitHeight / 2f);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90, bitWidth / 2f, bitHeight / 2f);
                matrix.preScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(270, bitWidth / 2f, bitHeight / 2f);
                matrix.preScale(1, -1);
                break;
            default:
                break;
        }

        // Fitting uses the smaller factor. For the 1000x750 decode, ws = 0.96 and hs = 1.28, so
        // 0.96 gives a 960x720 thumbnail.
        float ws = (float)reqWidth/(float)bitmap.getWidth();
        float hs = (float)reqHeight/(float)bitmap.getHeight();
        matrix.postScale(Math.min(ws, hs), Math.min(ws, hs));

        try {
            // The decoded bitmap is replaced by the transformed copy and is not recycled here.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
            Logger.log("OOMHeight:"+bitmap.getHeight()+"Width:"+bitmap.getHeight()+"matrix:"+ws +" "+hs);
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap loadThumbnailFromPath(Context context, String path, int reqWidth, int reqHeight) throws IOException {
        return loadThumbnailFromUri(context, Uri.parse("file://"+path), reqWidth, reqHeight);
    }

    /**
     * Longest edge, in pixels, that encodeThumbnailBase64 accepts without thumbnailing.
     */
    private static int MAX_SIZE = 960;
    /**
     * JPEG quality used by encodeThumbnailBase64.
     */
    private static int JPEG_QUALITY = 85;

    /**
     * Returns Base64 text of a JPEG at quality 85, with line breaks as Base64.DEFAULT adds them.
     * Files larger than 960 pixels on either edge go through loadThumbnailFromPath, which fits
     * them inside 960x960 and applies EXIF orientation. Smaller files are decoded at full size, in
     * their stored orientation. Any exception is logged and the initial value of data is returned.
     */
    public static String encodeThumbnailBase64(String path) {
        String data = "";
        Bitmap bitmap;

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeFile(path, ops);
            if(ops.outWidth > MAX_SIZE || ops.outHeight > MAX_SIZE) {
                bitmap = loadThumbnailFromPath(ApplicationController.getInstance(), path, MAX_SIZE, MAX_SIZE);
            } else {
                // Reuses the bounds-pass options with inJustDecodeBounds turned off, so this
                // decode returns pixels.
                ops.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, ops);
            }

            data = Base64.encodeToString(toJpegBytesWithQuality(bitmap, JPEG_QUALITY), Base64.DEFAULT);
        }catch (Exception e){
            Logger.e(e.toString());
        }
        return data;
    }

}
