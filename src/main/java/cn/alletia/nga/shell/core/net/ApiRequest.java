/*
 * Builds the URL and JSON body for API calls. Each instance gets a random UUID that goes into both
 * the URL query and the body. The body is rebuilt from the current params every time getBody is
 * called.
 */
package cn.alletia.nga.shell.core.net;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.alletia.nga.shell.http.RequestBase;

class ApiRequest extends RequestBase {

    private static final String ID = "id";
    private static final String CLIENT = "client";
    private final String requestId;

    static final String DATA = "data";

    ApiRequest(String url) {
        super(url);
        requestId = UUID.randomUUID().toString();
        // Appends id and a fixed sb value to the query, e.g. base/x becomes
        // base/x?id=<uuid>&sb=210513155338.
        setUrl(String.format("%s?id=%s&sb=%s", getUrl(), requestId, 210513155338L));
        addHeader("User-Agent", "SiriusNetClient-[" + System.getProperty("http.agent") + "]");
        addHeader("Accept-Encoding", "gzip");
        addHeader("X-Api-Version", "v4");
    }

    @Override
    public byte[] getBody() {
        return this.toString().getBytes();
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put(ID, requestId);
            for (Map.Entry<String, Object> entry : getParams().entrySet()) {
                // Only String, JSONObject and JSONArray params are copied; params of any other
                // type are left out of the body.
                if (entry.getValue() instanceof String || entry.getValue() instanceof JSONObject
                        || entry.getValue() instanceof JSONArray) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            // The client field is written after the params, so a param named client is overwritten
            // by the signed client info.
            json.put(CLIENT, ClientSigner.buildClientInfo(ApiClient.getInstance().getDeviceInfo(),ApiClient.getInstance().getAppInfo()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
