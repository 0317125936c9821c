// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location). Only whether an address
// is wanted changes what the stand-in LocationClient reports; the other settings are accepted and ignored.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setAddrType(String addrType) {
    }
}
