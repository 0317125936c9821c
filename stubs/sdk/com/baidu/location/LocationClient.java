// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. There is no device
// position here: each start(), and each requestLocation() while started, reports one fix taken from the
// system properties stub.location.latitude and stub.location.longitude (plus stub.location.city and
// stub.location.address when the option asks for an address), posted on the main thread to every
// registered listener. Without latitude and longitude it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        report();
        return 0;
    }

    private void report() {
        String latitude = System.getProperty("stub.location.latitude");
        String longitude = System.getProperty("stub.location.longitude");
        if (latitude == null || longitude == null) {
            return;
        }
        boolean address = option.isNeedAddress;
        final BDLocation location = new BDLocation(
                address ? System.getProperty("stub.location.city") : null,
                address ? System.getProperty("stub.location.address") : null,
                Double.parseDouble(latitude), Double.parseDouble(longitude));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
