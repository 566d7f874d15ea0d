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
    public String getBannerId(String localCodeId) {
        if (serverAdParams != null) {
            // localCodeId is the key looked up in the JSON. For example, bannerAd
            // {"main":"123"} with localCodeId "main" gives "123".
            String id = queryIdInJsonString(serverAdParams.getBannerAd(), localCodeId);
            return id;
        }
        return null;
    }

    @Override
    public String getInterstitialId(String localCodeId) {
        if (serverAdParams != null) {
            String id = queryIdInJsonString(serverAdParams.getInsertionAd(), localCodeId);
            return id;
        }
        return null;
    }

    @Override
    public String getRewardId(String localCodeId) {
        if (serverAdParams != null) {
            String id = queryIdInJsonString(serverAdParams.getVideoAd(), localCodeId);
            return id;
        }
        return null;
    }

    public ServerAdParams getServerAdParams() {
        return serverAdParams;
    }

    @Override
    public String getSplashId(String localCodeId) {
        if (serverAdParams != null) {
            String id = queryIdInJsonString(serverAdParams.getSpreadAd(), localCodeId);
            return id;
        }
        return null;
    }

    public void setServerAdParams(ServerAdParams serverAdParams) {
        this.serverAdParams = serverAdParams;
    }
}
