package com.brivevex.com.brivevex.config;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    public static String city = null;
    public static String CityID = "1";
    /** 0 until the messages have been fetched from the server in this process. */
    public static int flag = 0;

    private static Context context;
    private static RequestQueue httpQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        MyPreference.init(context);
        httpQueue = Volley.newRequestQueue(context);
        // No disk cache size or file count: callers need UIL's unlimited disk cache, whose get()
        // never returns null.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build());
    }

    public static Context getContext() {
        return context;
    }

    public static RequestQueue getHttpQueue() {
        return httpQueue;
    }
}
