package com.alteto.adtop.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single holder of the ad parameters. Every getter returns null until setServerAdParams is given a
 * non-null value.
 */
public class AdIdKeeperImpl implements AdIdParamsKeeper {

    private static AdIdKeeperImpl instance;

    private ServerAdParams serverAdParams;

    private AdIdKeeperImpl() {
    }

    /**
     * Created lazily on the first call.
     */
    public static AdIdKeeperImpl getInstance() {
        if (instance == null) {
            instance = new AdIdKeeperImpl();
        }
        return instance;
    }

    /**
     * Parses json on every call. Returns "" when the key is absent and null when json is not valid
     * JSON.
     */
    private String queryIdInJsonString(String json, String key) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            String id = jsonObject.optString(key);
            return id;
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
    public String getBannerId(String defValue) {
        if (serverAdParams != null) {
            // defValue is the key looked up in the JSON, not a fallback. For example, bannerAd
            // {"main":"123"} with defValue "main" gives "123".
            String id = queryIdInJsonString(serverAdParams.getBannerAd(), defValue);
            return id;
        }
        return null;
    }

    @Override
    public String getInterstitialId(String defValue) {
        if (serverAdParams != null) {
            String id = queryIdInJsonString(serverAdParams.getInsertionAd(), defValue);
            return id;
        }
        return null;
    }

    @Override
    public String getRewardId(String defValue) {
        if (serverAdParams != null) {
            String id = queryIdInJsonString(serverAdParams.getVideoAd(), defValue);
            return id;
        }
        return null;
    }

    public ServerAdParams getServerAdParams() {
        return serverAdParams;
    }

    @Override
    public String getSplashId(String defValue) {
        if (serverAdParams != null) {
            String id = queryIdInJsonString(serverAdParams.getSpreadAd(), defValue);
            return id;
        }
        return null;
    }

    public void setServerAdParams(ServerAdParams serverAdParams) {
        this.serverAdParams = serverAdParams;
    }
}
