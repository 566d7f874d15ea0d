/*
 * Turns a JSON object string into ServerAdParams made from six string fields.
 */
package com.alteto.adtop.core.utils;

import com.alteto.adtop.core.ServerAdParams;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static final ServerAdParams string2ParamsBean(String jsonStr) throws JSONException {
        JSONObject jObject = new JSONObject(jsonStr);

        // optString gives an empty string for a missing key, so absent fields become "" instead of
        // failing. Only text that is not a valid JSON object throws JSONException.
        String spreadAd = jObject.optString("spreadAd");
        String insertionAd = jObject.optString("insertionAd");
        String videoAd = jObject.optString("videoAd");
        String bannerAd = jObject.optString("bannerAd");
        String adAppId = jObject.optString("adAppId");
        String adAppKey = jObject.optString("adAppKey");

        return new ServerAdParams(spreadAd, insertionAd, videoAd, bannerAd, adAppId, adAppKey);
    }

}
