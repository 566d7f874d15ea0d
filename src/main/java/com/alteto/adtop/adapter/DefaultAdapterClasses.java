/*
 * Finds out by reflection which ad network adapters are on the classpath. Each short network key
 * maps to an adapter class name, getClass loads that class, and the isThere checks report whether
 * the load worked.
 */
package com.alteto.adtop.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.alteto.adtop.core.utils.Logger;

public class DefaultAdapterClasses {

    public static final String ADN_4399 = "4399";
    public static final String ADN_CHUANSHANJIA = "csj";
    public static final String ADN_MOMOYU = "momoyu";

    public static boolean isThere4399() {
        return null != getClass(ADN_4399);
    }

    public static boolean isThereCsj() {
        return null != getClass(ADN_CHUANSHANJIA);
    }

    public static boolean isThereMomoyu() {
        return null != getClass(ADN_MOMOYU);
    }

    /**
     * Returns null when the key has no class name or when loading throws. Catching Throwable also
     * covers linkage errors, which are logged rather than passed on.
     */
    public static Class<?> getClass(String adn) {
        Class<?> clazz = null;
        String path = getClassNameByAdnName(adn);
        if (!TextUtils.isEmpty(path)) {
            try {
                clazz = Class.forName(path);
            } catch (Throwable error) {
                Logger.d("DefaultAdapterClasses#getClass error:" + path);
                Logger.d(Log.getStackTraceString(error));
            }
        }
        return clazz;
    }

    /**
     * Unknown keys and null give an empty string, because equals is called on the constants.
     */
    public static String getClassNameByAdnName(String adnName) {
        String className = "";
        if (ADN_CHUANSHANJIA.equals(adnName)) {
            className = "com.alteto.adtop.adapter.csj.CsjAdapter";
        } else if (ADN_MOMOYU.equals(adnName)) {
            className = "com.alteto.adtop.adapter.momoyu.MomoyuAdapter";
        } else if (ADN_4399.equals(adnName)) {
            className = "com.alteto.adtop.adapter.m4399.M4399Adapter";
        }
        return className;
    }
}
