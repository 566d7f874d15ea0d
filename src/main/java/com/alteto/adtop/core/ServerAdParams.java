/*
 * Carries the ad configuration read from the server or from the cached copy in preferences. It
 * holds the platform app ID and key as plain strings. For each ad format it holds a JSON string
 * that AdIdKeeperImpl queries by local code ID.
 */
package com.alteto.adtop.core;

public class ServerAdParams {
    public String spreadAd; // 开屏广告ID
    public String insertionAd; // 插屏广告ID
    public String videoAd; // 视频广告ID
    public String bannerAd; // Banner广告ID
    public String adAppId; // 广告平台应用ID
    public String adAppKey; // 广告平台应用Key

    public ServerAdParams() {
    }

    public ServerAdParams(String spreadAd, String insertionAd, String videoAd, String bannerAd, String adAppId, String adAppKey) {
        this.spreadAd = spreadAd;
        this.insertionAd = insertionAd;
        this.videoAd = videoAd;
        this.bannerAd = bannerAd;
        this.adAppId = adAppId;
        this.adAppKey = adAppKey;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getAdAppKey() {
        return adAppKey;
    }

    public String getBannerAd() {
        return bannerAd;
    }

    public String getInsertionAd() {
        return insertionAd;
    }

    public String getSpreadAd() {
        return spreadAd;
    }

    public String getVideoAd() {
        return videoAd;
    }

    @Override
    public String toString() {
        return "{" +
                "\"spreadAd\" : " + (spreadAd == null ? null : "\"" + spreadAd + "\"") +
                ",\"insertionAd\" : " + (insertionAd == null ? null : "\"" + insertionAd + "\"") +
                ",\"videoAd\" : " + (videoAd == null ? null : "\"" + videoAd + "\"") +
                ",\"bannerAd\" : " + (bannerAd == null ? null : "\"" + bannerAd + "\"") +
                ",\"adAppId\" : " + (adAppId == null ? null : "\"" + adAppId + "\"") +
                ",\"adAppKey\" : " + (adAppKey == null ? null : "\"" + adAppKey + "\"") +
                '}';
    }
}
