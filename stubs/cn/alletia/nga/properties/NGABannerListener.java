// Stand-in for the NGA ad network SDK's banner listener (cn.alletia.nga.properties
// .NGABannerListener).
package cn.alletia.nga.properties;

public interface NGABannerListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T ad);

    void onErrorAd(int code, String msg);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
