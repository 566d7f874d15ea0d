package cn.alletia.nga.shell.stat.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import cn.alletia.nga.shell.core.config.model.CacheConfig;
import cn.alletia.nga.shell.core.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder class: the instance is created on first getInstance, and JVM class initialisation
     * makes that happen once.
     */
    private static class InstanceHolder {
        private static DeviceInfo instance = new DeviceInfo();
    }

    // 缓存配置的KEY前缀
    private static final String CACHE_PREFIX = "PCache";
    // 缓存配置的KEY前缀
    private static final String PCACHE_KEY_PREFIX = "PCache";
    // 缓存过期时间
    private static final long CACHE_EXPIRE_TIME_MS = 30 * 60 * 1000;
    // 初始失败次数
    private static final int DEFAULT_RETRY_COUNT = 1;

    // 各个信息类型ID
    public enum IdType {
        /**
         * tid values form the storage key suffix. Changing one orphans entries stored under the
         * old key.
         */
        BSSID(1000),
        SSID(1001),
        MAC_ADDRESS(1002),
        WIFI_LIST(1003),
        IMEI(1004),
        IMSI(1005),
        IP_ADDR(1006),
        SIM_SERIAL_NUMBER(1008),
        ANDROID_ID(1009),
        INSTALL_ID(1010),
        IP_ADDR_V4(1011),
        UTDID(1012);

        public int tid;

        IdType(int tid) {
            this.tid = tid;
        }
    }

    /**
     * Missing or unparsable JSON yields null, which pcacheNeedsReread treats as "read again".
     */
    private CacheConfig getPcacheConfig(IdType type) {
        String configStr = PrefsHelper.getString(PCACHE_KEY_PREFIX + type.tid, "");
        if (!TextUtils.isEmpty(configStr)) {
            try {
                JSONObject cacheConfigJSONObj = new JSONObject(configStr);
                return new CacheConfig(cacheConfigJSONObj);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 生成初始配置
     * */
    private CacheConfig newPcacheConfig(IdType type, String value) {
        CacheConfig config = new CacheConfig();
        // 更新缓存读取时间
        config.setCacheTime(System.currentTimeMillis());
        // 更新类型id
        config.setTypeId(type.tid);
        // 读取值
        config.setPermissionValue(value);
        // 初始更新次数
        config.setRetryCount(DEFAULT_RETRY_COUNT);

        return config;
    }

    // 写Pcache
    private void setPcacheConfig(CacheConfig cacheConfig, IdType type, String value) {
        if (cacheConfig == null) {
            // 新建一个缓存信息类
            cacheConfig = newPcacheConfig(type, value);
        } else {
            // 更新后retryCount要++
            cacheConfig.setRetryCount(cacheConfig.getRetryCount() + 1);
            cacheConfig.setPermissionValue(value);
        }
        // 写入缓存中
        try {
            JSONObject obj = new JSONObject();
            obj.put("cacheTime", cacheConfig.getCacheTime());
            obj.put("permissionValue", cacheConfig.getPermissionValue());
            obj.put("typeId", cacheConfig.getTypeId());
            obj.put("retryCount", cacheConfig.getRetryCount());
            String cacheDataStr = obj.toString();
            PrefsHelper.putString(CACHE_PREFIX + cacheConfig.getTypeId(), cacheDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean hasPermission(Context context, String permission) {
        // 安卓6.0以下安装时即已授予权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 缓存过期判断
     * 
     * @param cacheConfig
     * @return true=需要重新读取
     * */
    private boolean pcacheNeedsReread(CacheConfig cacheConfig) {

        if (cacheConfig == null) {
            return true;
        }

        boolean expired = false;
        long cacheTime = cacheConfig.getCacheTime();
        long nowTime = System.currentTimeMillis();
        // 检测缓存是否有效
        expired = (nowTime - cacheTime) > CACHE_EXPIRE_TIME_MS;

        // 如果本地记录的取值为空，那么本次需要重新读
        if (TextUtils.isEmpty(cacheConfig.getPermissionValue()) && !expired
                && cacheConfig.getRetryCount() <= DEFAULT_RETRY_COUNT) {
            return true;
        }

        // 如果缓存过期，重置缓存时间和次数
        if (expired) {
            resetCache(cacheConfig);
            return true;
        }

        return false;
    }

    // 重置时间Pcache
    private void resetCache(CacheConfig cacheConfig) {
        if (cacheConfig != null) {
            cacheConfig.setCacheTime(System.currentTimeMillis());
            cacheConfig.setRetryCount(0);
        }
    }

    // 缓存类,避免多次读取
    public static class DeviceCache {
        public static String imei = "";
        public static String imsi = "";
        public static String androidId = "";
        public static String installId = "";
        public static String simSerialNumber = "";
        public static String ssid = "";
        public static String bssid = "";
        public static String macAddress = "";
        public static String ipAddr = "";
        public static String ipAddrV4 = "";
        public static String wifiList = "";
        public static String utdid = "";
        public static Location location;
    }

    /**
     * Lookup order: in-memory DeviceCache, then the stored entry if still valid, then
     * DeviceProvider. A fresh read is stored and kept in memory. Empty values never short-circuit
     * the memory check, so they are looked up again on every call. All getters return "" instead
     * of null, and "" when an exception is caught.
     */
    private String getAndroidId(Context context) {
        String value = "";
        if (TextUtils.isEmpty(DeviceCache.androidId)) {
            CacheConfig cacheConfig = getPcacheConfig(IdType.ANDROID_ID);

            try {
                if (!pcacheNeedsReread(cacheConfig)) {
                    value = cacheConfig.getPermissionValue();
                } else {
                    // 查找androidId
                    value = DeviceProvider.getAndroidId(context);
                    setPcacheConfig(cacheConfig, IdType.ANDROID_ID, value);
                    DeviceCache.androidId = value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            value = DeviceCache.androidId;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private String getBssid(Context context) {
        String value = "";
        if (TextUtils.isEmpty(DeviceCache.bssid)) {
            CacheConfig cacheConfig = getPcacheConfig(IdType.BSSID);

            try {
                if (!pcacheNeedsReread(cacheConfig)) {
                    value = cacheConfig.getPermissionValue();
                } else {
                    // BSSID needs both Wi-Fi and network state permissions. Without either,
                    // nothing is read or stored and "" is returned.
                    if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                        if (hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                            value = DeviceProvider.getBssid(context);
                            setPcacheConfig(cacheConfig, IdType.BSSID, value);
                            DeviceCache.bssid = value;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            value = DeviceCache.bssid;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private String getImei(Context context) {
        String value = "";
        if (TextUtils.isEmpty(DeviceCache.imei)) {
            CacheConfig cacheConfig = getPcacheConfig(IdType.IMEI);

            try {
                if (!pcacheNeedsReread(cacheConfig)) {
                    value = cacheConfig.getPermissionValue();
                } else {
                    if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                        value = DeviceProvider.getImei(context);
                        setPcacheConfig(cacheConfig, IdType.IMEI, value);
                        DeviceCache.imei = value;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            value = DeviceCache.imei;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private String getImsi(Context context) {
        String value = "";
        if (TextUtils.isEmpty(DeviceCache.imsi)) {
            CacheConfig cacheConfig = getPcacheConfig(IdType.IMSI);

            try {
                if (!pcacheNeedsReread(cacheConfig)) {
                    value = cacheConfig.getPermissionValue();
                } else {
                    if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                        value = DeviceProvider.getImsi(context);
                        setPcacheConfig(cacheConfig, IdType.IMSI, value);
                        DeviceCache.imsi = value;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            value = DeviceCache.imsi;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private String getInstallId(Context context) {
        String value = "";
        if (TextUtils.isEmpty(DeviceCache.installId)) {
            CacheConfig cacheConfig = getPcacheConfig(IdType.INSTALL_ID);

            try {
                if (!pcacheNeedsReread(cacheConfig)) {
                    value = cacheConfig.getPermissionValue();
                } else {
                    // 查找installId
                    value = DeviceProvider.getInstallId(context);
                    setPcacheConfig(cacheConfig, IdType.INSTALL_ID, value);
                    DeviceCache.installId = value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            value = DeviceCache.installId;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private String getIpAddr(Context context) {
        String value = "";
        if (TextUtils.isEmpty(DeviceCache.ipAddr)) {
            CacheConfig cacheConfig = getPcacheConfig(IdType.IP_ADDR);

            try {
                if (!pcacheNeedsReread(cacheConfig)) {
                    value = cacheConfig.getPermissionValue();
                } else {
                    if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                        value = DeviceProvider.getIpAddr(context);
                        setPcacheConfig(cacheConfig, IdType.IP_ADDR, value);
                        DeviceCache.ipAddr = value;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            value = DeviceCache.ipAddr;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private String getIpAddrV4(Context context) {
        String value = "";
        if (TextUtils.isEmpty(DeviceCache.ipAddrV4)) {
            CacheConfig cacheConfig = getPcacheConfig(IdType.IP_ADDR_V4);

            try {
                if (!pcacheNeedsReread(cacheConfig)) {
                    value = cacheConfig.getPermissionValue();
                } else {
                    if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                        value = DeviceProvider.getIpAddrV4(context);
                        setPcacheConfig(cacheConfig, IdType.IP_ADDR_V4, value);
                    }

                }
                // Unlike most getters, the memory cache is written after the branch. A value
                // loaded from the stored entry, or an empty one, is kept in memory too.
                DeviceCache.ipAddrV4 = value;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            value = DeviceCache.ipAddrV4;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private String getMacAddress(Context context) {
        String value = "";
        if (TextUtils.isEmpty(DeviceCache.macAddress)) {
            CacheConfig cacheConfig = getPcacheConfig(IdType.MAC_ADDRESS);

            try {
                if (!pcacheNeedsReread(cacheConfig)) {
                    value = cacheConfig.getPermissionValue();
                } else {
                    if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                        value = DeviceProvider.getMacAddress(context);
                        setPcacheConfig(cacheConfig, IdType.MAC_ADDRESS, value);
                        DeviceCache.macAddress = value;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            value = DeviceCache.macAddress;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private String getSsid(Context context) {
        String value = "";
        if (TextUtils.isEmpty(DeviceCache.ssid)) {
            CacheConfig cacheConfig = getPcacheConfig(IdType.SSID);
            try {
                if (!pcacheNeedsReread(cacheConfig)) {
                    value = cacheConfig.getPermissionValue();
                } else {
                    if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                        // SSID needs both Wi-Fi and network state permissions, like BSSID.
                        if (hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                            value = DeviceProvider.getSsid(context);
                            setPcacheConfig(cacheConfig, IdType.SSID, value);
                            DeviceCache.ssid = value;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            value = DeviceCache.ssid;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private String getSimSerialNumber(Context context) {
        String value = "";
        if (TextUtils.isEmpty(DeviceCache.simSerialNumber)) {
            CacheConfig cacheConfig = getPcacheConfig(IdType.SIM_SERIAL_NUMBER);

            try {
                if (!pcacheNeedsReread(cacheConfig)) {
                    value = cacheConfig.getPermissionValue();
                } else {
                    if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                        value = DeviceProvider.getSimSerialNumber(context);
                        setPcacheConfig(cacheConfig, IdType.SIM_SERIAL_NUMBER, value);
                        DeviceCache.simSerialNumber = value;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            value = DeviceCache.simSerialNumber;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private String getUtdid(Context context) {
        String value = "";
        if (TextUtils.isEmpty(DeviceCache.utdid)) {
            CacheConfig cacheConfig = getPcacheConfig(IdType.UTDID);

            try {
                if (!pcacheNeedsReread(cacheConfig)) {
                    value = cacheConfig.getPermissionValue();
                } else {
                    // get utdid
                    if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                        value = DeviceProvider.getUtdid(context);
                        setPcacheConfig(cacheConfig, IdType.UTDID, value);
                    }
                }
                // As in getIpAddrV4, the memory cache is set whether the value came from storage
                // or DeviceProvider.
                DeviceCache.utdid = value;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            value = DeviceCache.utdid;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private String getWifiList(Context context) {
        String value = "";
        if (TextUtils.isEmpty(DeviceCache.wifiList)) {
            CacheConfig cacheConfig = getPcacheConfig(IdType.WIFI_LIST);
            try {
                if (!pcacheNeedsReread(cacheConfig)) {
                    value = cacheConfig.getPermissionValue();
                } else {
                    if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                        value = DeviceProvider.getWifiList(context);
                        setPcacheConfig(cacheConfig, IdType.WIFI_LIST, value);
                        DeviceCache.wifiList = value;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            value = DeviceCache.wifiList;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    public Location getLocation(Context context) {
        // Location is read once and then kept. A null result is retried on the next call, and
        // either fine or coarse permission is enough.
        if (DeviceCache.location == null) {
            if (hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                    || hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                DeviceCache.location = DeviceProvider.getLocation(context);
            }
        }
        return DeviceCache.location;
    }

    /**
     * Unknown types fall through to "". Every listed getter already maps null to "".
     */
    public String getDeviceInfo(Context context, IdType type) {
        String value = "";
        switch (type) {
            case IMEI:
                value = getImei(context);
                break;
            case IMSI:
                value = getImsi(context);
                break;
            case IP_ADDR:
                value = getIpAddr(context);
                break;
            case SSID:
                value = getSsid(context);
                break;
            case BSSID:
                value = getBssid(context);
                break;
            case WIFI_LIST:
                value = getWifiList(context);
                break;
            case MAC_ADDRESS:
                value = getMacAddress(context);
                break;
            case ANDROID_ID:
                value = getAndroidId(context);
                break;
            case INSTALL_ID:
                value = getInstallId(context);
                break;
            case SIM_SERIAL_NUMBER:
                value = getSimSerialNumber(context);
                break;
            case IP_ADDR_V4:
                value = getIpAddrV4(context);
                break;
            case UTDID:
                value = getUtdid(context);
                break;
            default:
                break;
        }
        return value;
    }

}
