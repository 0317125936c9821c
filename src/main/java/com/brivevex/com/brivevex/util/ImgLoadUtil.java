/*
 * Blocking HTTP and file helpers for pictures. getBitmapforVersion stores a background picture in
 * the files dir under a name taken from its URL path, with a side file naming the stored version.
 * getBackgroundPic decodes that copy later. getBitmap decodes a download without storing it, and
 * uploadImage posts a JPEG as multipart form data. Failures are printed and end in a return or a
 * null rather than being thrown.
 */
package com.brivevex.com.brivevex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brivevex.com.brivevex.config.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImgLoadUtil {

    private static final String UPLOAD_URL = "http://203.0.113.10/api/UserInfo/PostImages";

    /**
     * The stored copy of a background picture. Its name comes from the picture's server path
     * alone: callers download the same path from different hosts. It lives in the files dir, so
     * clearing the cache keeps it.
     */
    private static File backgroundFile(String path) {
        File dir = new File(MyApplication.getContext().getFilesDir(), "background");
        // Every character outside letters, digits, '.', '_' and '-' becomes '_', so a path such as
        // /img/bg.png is stored as _img_bg.png in one flat directory.
        return new File(dir, path.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /** Downloads the background picture at url unless this version of it is stored already. Blocks. */
    public static void getBitmapforVersion(String url, String version) {
        try {
            File file = backgroundFile(new URL(url).getPath());
            File versionFile = new File(file.getPath() + ".version");
            // A missing picture, a missing or unreadable version file (readText gives null) or a
            // different version each lead to a fresh download. A null version throws here and ends
            // in the catch below.
            if (file.exists() && version.equals(readText(versionFile))) {
                return;
            }
            file.getParentFile().mkdirs();
            // The body goes to a .tmp file and is renamed into place only when complete, so
            // getBackgroundPic never decodes a half-written picture under the final name.
            File tmp = new File(file.getPath() + ".tmp");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status but 200 leaves the stored picture and its version file untouched.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                OutputStream out = new FileOutputStream(tmp);
                try {
                    copy(conn.getInputStream(), out);
                } finally {
                    out.close();
                }
            } finally {
                conn.disconnect();
            }
            // The version is recorded only after the new picture is in place. If the rename fails,
            // the old record stays, and the next call with the new version tries again.
            if (tmp.renameTo(file)) {
                OutputStream out = new FileOutputStream(versionFile);
                out.write(version.getBytes("UTF-8"));
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The stored background picture for a server path, or null before it has been downloaded. */
    public static Drawable getBackgroundPic(String path) {
        File file = backgroundFile(path);
        if (!file.exists()) {
            return null;
        }
        // Gives null for a file that is not a decodable image.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(MyApplication.getContext().getResources(), bitmap);
    }

    /** Downloads and decodes a picture, or null on failure. Blocks. */
    public static Bitmap getBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                return BitmapFactory.decodeStream(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the picture as a JPEG in the multipart/form-data file field "ImageData" and returns the
     * server's answer text, or null on failure. Blocks.
     */
    public static String uploadImage(Bitmap bitmap) {
        String boundary = "----brivevex" + System.currentTimeMillis();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            try {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                // The part is laid out as the boundary line, the headers, a blank line, then the
                // JPEG bytes. The closing boundary carries a trailing "--" to end the body.
                out.writeBytes("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"ImageData\"; filename=\"temp.jpg\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n");
                jpeg.writeTo(out);
                out.writeBytes("\r\n--" + boundary + "--\r\n");
                // The body is closed before the status is read, so the whole request has been
                // written by then.
                out.close();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(conn.getInputStream(), body);
                return body.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null when the file is missing or unreadable, which getBitmapforVersion treats as no stored
     * version.
     */
    private static String readText(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies until the end of the stream and closes in even on failure. out is left open for the
     * caller to close.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
