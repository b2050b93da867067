/*
 * Decodes an image file into a Bitmap scaled down relative to the screen's longer side.
 * decodeSampleBitmapFromFilePath reads only the image bounds first, passes them to
 * calculateInSampleSize, then decodes the pixels with that sample size.
 */
package com.tencent.boardsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

/**
 * bitmap utils
 */

public class BitmapUtils {

    static final String TAG = "BitmapUtils";

    /*
     * 计算缩放倍速
     * */
    public static int calculateInSampleSize(Context context, BitmapFactory.Options options) {
        // options must already hold outWidth and outHeight from a bounds-only decode; the result
        // stays 1 when the image fits the screen in both dimensions.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();


        int phoneHeight = dm.heightPixels;
        int phoneWidth = dm.widthPixels;

        if (height > phoneHeight || width > phoneWidth) {
            // 以屏幕长边为基准
            float ratio = phoneHeight <= phoneWidth ? phoneWidth : phoneHeight;
            // Both sides are divided by the longer screen side and rounded: a 4000x3000 image on a
            // 1080x1920 screen gives round(3000/1920)=2 and round(4000/1920)=2, so 2 is used.
            final int heightRatio = Math.round((float) height / ratio);
            final int widthRatio = Math.round((float) width / ratio);
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampleBitmapFromFilePath(Context ctx, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "invalid file path");
            return null;
        }
        if (!new File(filePath).exists()) {
            Log.e(TAG, "decodeSampleBitmapFromFilePath: file not exits");
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(ctx,options);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            // Running out of memory leaves bitmap null, so the caller gets null as for a missing
            // file.
            e.printStackTrace();
        }
        return bitmap;
    }


}
