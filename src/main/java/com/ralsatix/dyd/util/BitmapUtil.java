package com.ralsatix.dyd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * Writes the picture at srcPath, scaled down to fit inside maxWidth x maxHeight with its
     * proportions kept, as a JPEG to destPath. Pictures already small enough keep their size.
     * False when the source cannot be read or the copy cannot be written.
     */
    public static boolean scaleImage(String srcPath, String destPath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            XXLog.e(TAG, "scaleImage: cannot read " + srcPath);
            return false;
        }
        // decode at the largest power-of-two reduction that still covers the target size
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(srcPath, options);
        if (decoded == null) {
            XXLog.e(TAG, "scaleImage: cannot decode " + srcPath);
            return false;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / decoded.getWidth(),
                (float) maxHeight / decoded.getHeight()));
        Bitmap scaled = decoded;
        if (scale < 1f) {
            scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                    Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        }
        try (FileOutputStream out = new FileOutputStream(destPath)) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            XXLog.e(TAG, "scaleImage: cannot write " + destPath, e);
            return false;
        } finally {
            recycleBitmap(decoded);
            recycleBitmap(scaled);
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
