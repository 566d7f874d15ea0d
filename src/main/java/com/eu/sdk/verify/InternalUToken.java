/*
 * A UToken subclass that also stores a toCpUid string, set through the full constructor or the
 * setter. Its toString writes success plus seven inherited fields as a JSON object.
 */
package com.eu.sdk.verify;

import org.json.JSONObject;

public class InternalUToken extends UToken {

    private String toCpUid;

    /**
     * Leaves toCpUid null until setToCpUid is called.
     */
    public InternalUToken() {

    }

    public InternalUToken(String toCpUid, String userID, String sdkUserID, String username, String sdkUsername, String token, String extension, String status, String message, int timestamp, String sign) {
        super(userID, sdkUserID, username, sdkUsername, token, extension, status, message, timestamp, sign);
        this.toCpUid = toCpUid;
    }

    public String getToCpUid() {
        return toCpUid;
    }

    public void setToCpUid(String toCpUid) {
        this.toCpUid = toCpUid;
    }

    @Override
    public String toString() {
        // The output includes only the keys put below, so toCpUid, status, message and sign do not
        // appear in it.
        JSONObject json = new JSONObject();
        // With org.json, putting a null value removes the key, so a null username is simply absent
        // from the output.
        try {
            json.put("suc", isSuc());
            json.put("userID", getUserID());
            json.put("sdkUserID", getSdkUserID());
            json.put("username", getUsername());
            json.put("sdkUsername", getSdkUsername());
            json.put("token", getToken());
            json.put("extension", getExtension());
            json.put("timestamp", getTimestamp());
        } catch (Exception e) {
            // If a put fails, the keys already written are still returned as partial JSON.
            e.printStackTrace();
        }
        return json.toString();
    }
}
