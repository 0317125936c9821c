package com.brivevex.com.brivevex.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /** Where the camera writes photos; on external storage so the camera app can write there. */
    public static final String PATH_IMAGE = Environment.getExternalStorageDirectory().getPath() + "/brivevex/image";

    public static void initDirs() {
        new File(PATH_IMAGE).mkdirs();
    }
}
