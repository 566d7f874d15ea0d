package cn.alletia.nga.shell.stat.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import cn.alletia.nga.shell.core.util.PrefsHelper;

/**
 * Reads the device's ids from the system services. Each getter returns "" where there is nothing
 * to read; DeviceInfo checks the permissions before calling.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
final class DeviceProvider {

    private static final String INSTALL_ID_KEY = "shellInstallId";

    private DeviceProvider() {
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    static String getAndroidId(Context context) {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    static String getBssid(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? "" : orEmpty(info.getBSSID());
    }

    static String getSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? "" : orEmpty(info.getSSID());
    }

    static String getMacAddress(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? "" : orEmpty(info.getMacAddress());
    }

    /**
     * The Wi-Fi address as a dotted quad; WifiInfo holds it little-endian.
     */
    static String getIpAddr(Context context) {
        WifiInfo info = wifiInfo(context);
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return "";
        }
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback.
     */
    static String getIpAddrV4(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * The Wi-Fi networks of the last scan, "ssid|bssid" joined by ",".
     */
    static String getWifiList(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifi == null ? null : wifi.getScanResults();
        if (results == null) {
            return "";
        }
        StringBuilder list = new StringBuilder();
        for (ScanResult result : results) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(result.SSID).append('|').append(result.BSSID);
        }
        return list.toString();
    }

    static String getImei(Context context) {
        TelephonyManager tm = telephony(context);
        return tm == null ? "" : orEmpty(tm.getDeviceId());
    }

    static String getImsi(Context context) {
        TelephonyManager tm = telephony(context);
        return tm == null ? "" : orEmpty(tm.getSubscriberId());
    }

    static String getSimSerialNumber(Context context) {
        TelephonyManager tm = telephony(context);
        return tm == null ? "" : orEmpty(tm.getSimSerialNumber());
    }

    /**
     * The hardware serial number, which Android 8 and later give only with the phone state
     * permission.
     */
    @SuppressWarnings("deprecation")
    static String getUtdid(Context context) {
        String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        return Build.UNKNOWN.equals(serial) ? "" : orEmpty(serial);
    }

    /**
     * A random id made on the first call after install and kept in the prefs.
     */
    static String getInstallId(Context context) {
        String id = PrefsHelper.getString(INSTALL_ID_KEY, "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            PrefsHelper.putString(INSTALL_ID_KEY, id);
        }
        return id;
    }

    static Location getLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
