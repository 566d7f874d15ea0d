/*
 * Holds the app id, app name and M4399Option for the 4399 network. The option starts from builder
 * defaults, where personalization is off because the boolean field starts false.
 */
package com.alteto.adtop.adapter;

public class M4399Config {
    private M4399Option m4399Option = new M4399Option.Builder().build();
    private String appId;
    private String appName;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public M4399Option getM4399Option() {
        return m4399Option;
    }

    public void setM4399Option(M4399Option m4399Option) {
        this.m4399Option = m4399Option;
    }
}
