package cn.alletia.nga.shell.core.net;

import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cn.alletia.nga.shell.core.info.AppInfo;
import cn.alletia.nga.shell.core.info.DeviceInfo;
import cn.alletia.nga.shell.stat.device.DeviceInfo.IdType;

/**
 * Builds the "client" object of a request body: who sends it, from which app and device.
 */
class ClientSigner {

    static JSONObject buildClientInfo(DeviceInfo device, AppInfo app) throws JSONException {
        JSONObject client = new JSONObject();
        client.put("appId", device.getAppId());
        client.put("pkg", app.getPackageName());
        client.put("ver", app.getVersionName());
        client.put("sdkVer", app.getSdkVersion());
        client.put("sdkFlavor", ServerConfig.sdkFlavor);
        client.put("model", Build.MODEL);
        client.put("os", Build.VERSION.RELEASE);
        for (IdType type : IdType.values()) {
            client.put(type.name().toLowerCase(Locale.ENGLISH), device.getId(type));
        }
        return client;
    }
}
