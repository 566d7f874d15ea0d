// Stand-in for the NGA ad network SDK's banner request (cn.alletia.nga.properties
// .NGABannerProperties): the activity, app id, code id and the container the banner goes in.
package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGABannerProperties {
    private final Activity activity;
    private final String appId;
    private final String codeId;
    private final ViewGroup container;
    private NGABannerListener listener;

    public NGABannerProperties(Activity activity, String appId, String codeId, ViewGroup container) {
        this.activity = activity;
        this.appId = appId;
        this.codeId = codeId;
        this.container = container;
    }

    public void setListener(NGABannerListener listener) {
        this.listener = listener;
    }

    public NGABannerListener getListener() {
        return listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAppId() {
        return appId;
    }

    public String getCodeId() {
        return codeId;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
