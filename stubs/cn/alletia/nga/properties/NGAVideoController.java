// Stand-in for the NGA ad network SDK's video controller (cn.alletia.nga.properties
// .NGAVideoController). Showing plays nothing: it reports the show and the completion.
package cn.alletia.nga.properties;

public class NGAVideoController implements NGAdController {
    private final NGAVideoProperties properties;

    public NGAVideoController(NGAVideoProperties properties) {
        this.properties = properties;
    }

    @Override
    public void showAd() {
        properties.getListener().onShowAd();
        properties.getListener().onCompletedAd();
    }

    @Override
    public void closeAd() {
        properties.getListener().onCloseAd();
    }
}
