// Stand-in for the NGA ad network SDK's video listener (cn.alletia.nga.properties
// .NGAVideoListener).
package cn.alletia.nga.properties;

public interface NGAVideoListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T ad);

    void onErrorAd(int code, String msg);

    void onShowAd();

    void onClickAd();

    void onCompletedAd();

    void onCloseAd();
}
