package cn.alletia.nga.shell.core.info;

import android.content.Context;

import cn.alletia.nga.shell.stat.device.DeviceInfo.IdType;

/**
 * The device sent with every request. Its ids are read when a request is built, through the
 * cached lookups of {@link cn.alletia.nga.shell.stat.device.DeviceInfo}.
 */
public class DeviceInfo {

    private final String appId;
    private final Context context;

    public DeviceInfo(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public String getAppId() {
        return appId;
    }

    public String getId(IdType type) {
        return cn.alletia.nga.shell.stat.device.DeviceInfo.getInstance().getDeviceInfo(context, type);
    }
}
