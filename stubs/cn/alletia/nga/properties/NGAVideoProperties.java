// Stand-in for the NGA ad network SDK's video request (cn.alletia.nga.properties
// .NGAVideoProperties): the app id and code id (the stand-in needs no activity).
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAVideoProperties {
    private final String appId;
    private final String codeId;
    private NGAVideoListener listener;

    public NGAVideoProperties(Activity activity, String appId, String codeId) {
        this.appId = appId;
        this.codeId = codeId;
    }

    public void setListener(NGAVideoListener listener) {
        this.listener = listener;
    }

    public NGAVideoListener getListener() {
        return listener;
    }

    public String getAppId() {
        return appId;
    }

    public String getCodeId() {
        return codeId;
    }
}
