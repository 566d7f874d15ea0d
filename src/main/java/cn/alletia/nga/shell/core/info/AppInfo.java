package cn.alletia.nga.shell.core.info;

import android.content.Context;

import cn.alletia.nga.shell.core.net.BuildInfo;

/**
 * The app and SDK versions sent with every request.
 */
public class AppInfo {

    private final Context context;

    public AppInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getVersionName() {
        return BuildInfo.getVersionName();
    }

    public String getSdkVersion() {
        return BuildInfo.getSdkVersion(context);
    }
}
