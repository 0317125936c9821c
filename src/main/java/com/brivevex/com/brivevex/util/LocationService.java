/*
 * Wraps one Baidu LocationClient: callers register listeners, apply an option, then start and stop
 * the client. setLocationOption both applies the option and keeps it, so getOption can return it.
 */
package com.brivevex.com.brivevex.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One Baidu LocationClient per instance. The default option asks for a single bd09ll fix with its
 * address, so the fix carries the city.
 */
public class LocationService {
    private final LocationClient client;
    /**
     * Null until setLocationOption runs. Until then getOption returns a new default option on each
     * call, and that option is not applied to the client.
     */
    private LocationClientOption diyOption;

    public LocationService(Context context) {
        // The application context keeps the client from holding on to an activity.
        client = new LocationClient(context.getApplicationContext());
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        diyOption = option;
        client.setLocOption(option);
    }

    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        return option;
    }

    public LocationClientOption getOption() {
        return diyOption != null ? diyOption : getDefaultLocationClientOption();
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
