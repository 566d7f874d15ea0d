/*
 * Abstract base holding a network's identifiers for one request (source id, slot id, app id, app
 * key). The fields are public, so they can be set directly, and the getters return them unchanged.
 */
package com.alteto.adtop.api;

public abstract class AdTopRequestInfo {

    /**
     * 接入的流量方id
     */
    public int mAdNetworkFlatFromId;
    /**
     * 流量方的代码位id
     */
    public String mAdNetworkSlotId;
    /**
     * 流量方的app id
     */
    public String mAppId;
    /**
     * 流量方的app key
     */
    public String mAppKey;

    public int getAdNetworkFlatFromId() {
        return mAdNetworkFlatFromId;
    }

    public String getAdNetworkSlotId() {
        return mAdNetworkSlotId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
