/*
 * Result of a login verification. The no-argument constructor marks a failure and the full
 * constructor marks a success, storing the IDs, names, token, extension, status, message,
 * timestamp and signature. No setters exist, so the values never change after construction.
 */
package com.eu.sdk.verify;

/**
 * A login token as the channel server verified it. Built with its fields, it is a good token;
 * built empty, a failed one.
 */
public class UToken {

    /**
     * Set only by the constructors, false for the empty one and true for the full one; isSuc
     * reports it.
     */
    private boolean suc;
    private String userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private String extension;
    private String status;
    private String message;
    private int timestamp;
    private String sign;

    /**
     * Every other field keeps its default, so the getters of a failed token return null or 0.
     */
    public UToken() {
        this.suc = false;
    }

    /**
     * No argument is checked, so a token marked as a success can still carry any null values that
     * were passed in.
     */
    public UToken(String userID, String sdkUserID, String username, String sdkUsername, String token, String extension, String status, String message, int timestamp, String sign) {
        this.suc = true;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.extension = extension;
        this.status = status;
        this.message = message;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public String getToken() {
        return token;
    }

    public String getExtension() {
        return extension;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
