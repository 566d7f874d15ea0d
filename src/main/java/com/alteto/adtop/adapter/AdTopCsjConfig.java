/*
 * Holds the app id, app name and CsjOption that CsjAdapter.init reads to start TTAdSdk. The option
 * starts as a builder-default CsjOption, and server parameters can replace the id and name.
 */
package com.alteto.adtop.adapter;

public class AdTopCsjConfig {
    private CsjOption mCsjOption = new CsjOption.Builder().build();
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

    public CsjOption getCsjOption() {
        return mCsjOption;
    }

    public void setCsjOption(CsjOption mCsjOption) {
        this.mCsjOption = mCsjOption;
    }
}
