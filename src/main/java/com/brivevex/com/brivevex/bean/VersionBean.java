/*
 * Version is plain text, so ordering versions needs parsing: compared as strings, "10" sorts
 * before "9". The address string is stored as given.
 */
package com.brivevex.com.brivevex.bean;

//检查更新实体
public class VersionBean {
    private String Version;
    private String VersionAddress;

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getVersionAddress() {
        return VersionAddress;
    }

    public void setVersionAddress(String versionAddress) {
        VersionAddress = versionAddress;
    }
}
