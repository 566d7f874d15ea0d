// Stand-in for the NGA ad network SDK's factory (cn.alletia.nga.NGASDKFactory): one SDK instance.
package cn.alletia.nga;

public class NGASDKFactory {
    private static final NGASDK SDK = new NGASDK();

    public static NGASDK getNGASDK() {
        return SDK;
    }
}
