/*
 * Builds a new Universal Image Loader option set on each call. It caches in memory only, applies
 * EXIF orientation, scales exactly to the target, and decodes to RGB_565 bitmaps at 2 bytes per
 * pixel with no alpha.
 */
package com.brivevex.com.brivevex.config;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DisplayImageOptionsUtils {

    /** For thumbnails of local files. */
    public static DisplayImageOptions buildDefaultOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
