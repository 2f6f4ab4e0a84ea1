/*
 * Loads scan images from disk at reduced resolution.
 */
package com.evrovel.hardware.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 扫描图像读取
 */
public class BitmapUtil {

    /**
     * 读取图像文件，按不小于 reqWidth x reqHeight 的尺寸缩小采样
     *
     * @return 图像，文件不存在或无法解码时为 null
     */
    public static Bitmap getBitmapFromFile(File file, int reqWidth, int reqHeight) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // Doubles the sample size while halving once more would still meet both bounds. For
        // example, 1280 x 960 with 200 x 200 goes 1, 2, 4 and stops because 1280 / 8 = 160 < 200,
        // so the image decodes at 320 x 240.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static Bitmap getBitmapFromPath(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        return getBitmapFromFile(new File(path), reqWidth, reqHeight);
    }
}
