// Stand-in for the NGA ad network SDK's ad controller (cn.alletia.nga.properties.NGAdController).
package cn.alletia.nga.properties;

public interface NGAdController {
    void showAd();

    void closeAd();
}
