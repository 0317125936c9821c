// Stand-in for the Baidu map SDK's PoiInfo (com.baidu.mapapi.search.core): a place with its name,
// address and position.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
