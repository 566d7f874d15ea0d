/*
 * Caches two version strings in static fields. The app's version name is read by reflection from a
 * generated BuildConfig class, and the SDK version is read from a properties file in the app's
 * assets. Each value is computed on the first call and returned from the cache afterwards.
 */
package cn.alletia.nga.shell.core.net;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import cn.alletia.nga.shell.log.Logger;
import cn.alletia.nga.shell.util.IoUtils;

/**
 * 读取assets/adpsdk/config/adp_sdk.dat的配置信息
 *
 */
public class BuildInfo {

    public static final String getVersionName() {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        // The shell package's BuildConfig is tried first, then the parent package's. If neither
        // exists, the cached value is returned and stays null.
        Class<?> clazz = null;
        try {
            clazz = Class.forName("cn.alletia.nga.shell.BuildConfig");
        } catch (ClassNotFoundException e) {
            try {
                clazz = Class.forName("cn.alletia.nga.BuildConfig");
            } catch (ClassNotFoundException e1) {
                clazz = null;
            }
        }
        if (clazz != null) {
            try {
                Field field = clazz.getDeclaredField("VERSION_NAME");
                field.setAccessible(true);
                // VERSION_NAME is a static field, hence the null receiver. A failure is logged and
                // leaves versionName empty, so the next call tries the lookup again.
                versionName = (String) field.get(null);
            } catch (Throwable e) {
                Logger.logError(e);
            }
        }
        return versionName;
    }

    private static String versionName;

    private static String sdkVersion;

    public static String getSdkVersion(Context context) {
        if (!TextUtils.isEmpty(sdkVersion)) {
            return sdkVersion;
        }
        // On Android the separator gives the asset path adpsdk/config/adp_sdk.dat.
        String fileName = String.format("adpsdk%sconfig%sadp_sdk.dat", File.separator, File.separator);
        InputStream inputStream = null;
        try {
            AssetManager assets = context.getAssets();
            inputStream = assets.open(fileName);
            Properties properties = new Properties();
            properties.load(inputStream);
            // Only the version property is used, with line breaks and surrounding blanks removed.
            if (properties.size() > 0) {
                sdkVersion = properties.getProperty("version");
                if (!TextUtils.isEmpty(sdkVersion)) {
                    sdkVersion = sdkVersion.replace("\n", "").replace("\r", "").trim();
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        // A missing asset, a read error or an empty version all end here. "unknown" is then
        // cached, so the asset is not read again.
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = "unknown";
        }
        return sdkVersion;
    }


}
