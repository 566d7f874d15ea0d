/*
 * Answers ad ID lookups from one ServerAdParams held in a lazily created singleton. App ID and key
 * come straight from its fields. Per-format IDs come from parsing that format's JSON string and
 * reading localCodeId as a key. Every getter returns null until setServerAdParams stores a
 * non-null value, which ThirdSdkInit does during init and after a successful server fetch.
 */
package com.alteto.adtop.core;

import org.json.JSONException;
import org.json.JSONObject;

public class AdIdKeeperImpl implements AdIdParamsKeeper {

    private static AdIdKeeperImpl instance;

    private ServerAdParams serverAdParams;

    private AdIdKeeperImpl() {
    }

    public static AdIdKeeperImpl getInstance() {
        if (instance == null) {
            instance = new AdIdKeeperImpl();
        }
        return instance;
    }

    /**
     * A JSON parse failure gives null, while a missing key gives optString's default rather than
     * null.
     */
    private String queryIdInJsonString(String json, String key) {
        try {
            return new JSONObject(json).optString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getAppId() {
        if (serverAdParams != null) {
            return serverAdParams.getAdAppId();
        }
        return null;
    }

    @Override
    public String getAppKey() {
        if (serverAdParams != null) {
            return serverAdParams.getAdAppKey();
        }
        return null;
    }

    @Override
    public String getBannerId(String localCodeId) {
        if (serverAdParams != null) {
            // localCodeId is the key looked up in the JSON. For example, bannerAd
            // {"main":"123"} with localCodeId "main" gives "123".
            return queryIdInJsonString(serverAdParams.getBannerAd(), localCodeId);
        }
        return null;
    }

    @Override
    public String getInterstitialId(String localCodeId) {
        if (serverAdParams != null) {
            // Interstitial IDs are read from the insertionAd JSON.
            return queryIdInJsonString(serverAdParams.getInsertionAd(), localCodeId);
        }
        return null;
    }

    @Override
    public String getRewardId(String localCodeId) {
        if (serverAdParams != null) {
            // Reward IDs are read from the videoAd JSON.
            return queryIdInJsonString(serverAdParams.getVideoAd(), localCodeId);
        }
        return null;
    }

    public ServerAdParams getServerAdParams() {
        return serverAdParams;
    }

    @Override
    public String getSplashId(String localCodeId) {
        if (serverAdParams != null) {
            // Splash IDs are read from the spreadAd JSON.
            return queryIdInJsonString(serverAdParams.getSpreadAd(), localCodeId);
        }
        return null;
    }

    /**
     * Accepts null, which makes every getter return null again; ThirdSdkInit's initAdapter passes
     * null here when only the config's Csj settings allowed init.
     */
    public void setServerAdParams(ServerAdParams serverAdParams) {
        this.serverAdParams = serverAdParams;
    }
}
