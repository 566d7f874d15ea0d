// Stand-in for the NGA ad network SDK's video request (cn.alletia.nga.properties
// .NGAVideoProperties): the activity, app id and code id.
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAVideoProperties {
    private final Activity activity;
    private final String appId;
    private final String codeId;
    private NGAVideoListener listener;

    public NGAVideoProperties(Activity activity, String appId, String codeId) {
        this.activity = activity;
        this.appId = appId;
        this.codeId = codeId;
    }

    public void setListener(NGAVideoListener listener) {
        this.listener = listener;
    }

    public NGAVideoListener getListener() {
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
}
