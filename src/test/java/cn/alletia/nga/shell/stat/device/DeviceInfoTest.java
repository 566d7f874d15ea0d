/*
 * Checks DeviceInfo, which reads device identifiers from Android system services when the app
 * holds the needed permission and keeps each value in two places: static DeviceCache fields, and a
 * JSON entry in PrefsHelper under "PCache" plus the type's tid. setUp fills Robolectric's shadows
 * with known values and empties the memory cache, so a lookup goes through memory, then prefs,
 * then the system service. clearMemory lets a test drop only the memory layer, to prove a value
 * came back from prefs, and stored reads the prefs entry to check what was saved and with what
 * retry count.
 */
package cn.alletia.nga.shell.stat.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.alletia.nga.shell.core.util.PrefsHelper;
import cn.alletia.nga.shell.stat.device.DeviceInfo.DeviceCache;
import cn.alletia.nga.shell.stat.device.DeviceInfo.IdType;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private static final String[] PERMISSIONS = {
            "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private Application app;
    private DeviceInfo info;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // DeviceInfo reads and writes its prefs cache through PrefsHelper, which needs this
        // context first.
        PrefsHelper.setContext(app);
        info = DeviceInfo.getInstance();
        // DeviceInfo is a singleton with static cache fields that outlive a test, so they are
        // emptied before each one.
        clearMemory();

        // ANDROID_ID lives in secure settings and, as the denied-permission test shows, is
        // readable with none of the listed permissions.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setMacAddress("02:00:00:00:00:02");
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        // One scan result; WIFI_LIST is expected to join its SSID and BSSID with a pipe.
        shadowOf(wifiManager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:03", "", -50, 2412)));
        setImei("860000000000001");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8986000000000000001");
        // The build serial is what UTDID reports in these tests.
        ShadowBuild.setSerial("SERIAL42");
    }

    /**
     * Resets every listed DeviceCache string to empty by name through reflection, and the location
     * to null; a name that no longer matches a public field makes getField throw.
     */
    private static void clearMemory() throws Exception {
        for (String name : new String[]{"imei", "imsi", "androidId", "installId", "simSerialNumber", "ssid",
                "bssid", "macAddress", "ipAddr", "ipAddrV4", "wifiList", "utdid"}) {
            DeviceCache.class.getField(name).set(null, "");
        }
        DeviceCache.location = null;
    }

    private void setImei(String imei) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    private static JSONObject stored(IdType type) throws Exception {
        // Gives an empty object when no entry was stored for the type.
        return new JSONObject(PrefsHelper.getString("PCache" + type.tid, "{}"));
    }

    @Test
    public void valuesComeFromTheSystemServicesWhenPermitted() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);

        assertEquals("aid-1", info.getDeviceInfo(app, IdType.ANDROID_ID));
        assertEquals("02:00:00:00:00:01", info.getDeviceInfo(app, IdType.BSSID));
        // The SSID comes back wrapped in double quotes.
        assertEquals("\"HomeNet\"", info.getDeviceInfo(app, IdType.SSID));
        assertEquals("02:00:00:00:00:02", info.getDeviceInfo(app, IdType.MAC_ADDRESS));
        assertEquals("192.168.1.23", info.getDeviceInfo(app, IdType.IP_ADDR));
        assertEquals("Cafe|02:00:00:00:00:03", info.getDeviceInfo(app, IdType.WIFI_LIST));
        assertEquals("860000000000001", info.getDeviceInfo(app, IdType.IMEI));
        assertEquals("460001234567890", info.getDeviceInfo(app, IdType.IMSI));
        assertEquals("8986000000000000001", info.getDeviceInfo(app, IdType.SIM_SERIAL_NUMBER));
        assertEquals("SERIAL42", info.getDeviceInfo(app, IdType.UTDID));
        String installId = info.getDeviceInfo(app, IdType.INSTALL_ID);
        // The install id has 36 characters, the length of a canonical UUID string.
        assertEquals(36, installId.length());
        clearMemory();
        // The same id returns after memory is cleared, so it was persisted rather than created
        // again.
        assertEquals(installId, info.getDeviceInfo(app, IdType.INSTALL_ID));
    }

    @Test
    public void valuesNeedingAPermissionAreEmptyWithoutIt() throws Exception {
        // With every permission denied, each guarded type gives an empty string rather than null
        // or an exception.
        shadowOf(app).denyPermissions(PERMISSIONS);

        for (IdType type : new IdType[]{IdType.BSSID, IdType.SSID, IdType.MAC_ADDRESS, IdType.IP_ADDR,
                IdType.IP_ADDR_V4, IdType.WIFI_LIST, IdType.IMEI, IdType.IMSI, IdType.SIM_SERIAL_NUMBER,
                IdType.UTDID}) {
            assertEquals(type.name(), "", info.getDeviceInfo(app, type));
        }
        // A denied read stores no prefs entry at all.
        assertFalse(PrefsHelper.contains("PCache" + IdType.IMEI.tid));
        assertEquals("aid-1", info.getDeviceInfo(app, IdType.ANDROID_ID));
    }

    @Test
    public void aValueIsKeptInMemoryAndInPrefs() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertEquals("860000000000001", info.getDeviceInfo(app, IdType.IMEI));
        // A successful read saves the value under permissionValue with a retryCount of 1.
        assertEquals("860000000000001", stored(IdType.IMEI).getString("permissionValue"));
        assertEquals(1, stored(IdType.IMEI).getInt("retryCount"));

        // Changing the service value has no effect while the cached one is fresh, whether it is
        // served from memory or, after clearMemory, from prefs.
        setImei("860000000000002");
        assertEquals("860000000000001", info.getDeviceInfo(app, IdType.IMEI));
        clearMemory();
        assertEquals("860000000000001", info.getDeviceInfo(app, IdType.IMEI));
    }

    @Test
    public void anEmptyValueIsReadOnceMoreBeforeItExpires() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // An empty read is returned as empty but is not kept as the final value.
        setImei("");
        assertEquals("", info.getDeviceInfo(app, IdType.IMEI));

        // The next call reads the service again and caches the real value.
        setImei("860000000000001");
        assertEquals("860000000000001", info.getDeviceInfo(app, IdType.IMEI));
        assertEquals("860000000000001", stored(IdType.IMEI).getString("permissionValue"));
    }

    @Test
    public void anEntryOlderThanThirtyMinutesIsReadAgain() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Thirty-one minutes in the past, one minute beyond the thirty-minute limit in the test's
        // name.
        long old = System.currentTimeMillis() - 31 * 60 * 1000L;
        PrefsHelper.putString("PCache" + IdType.IMEI.tid, new JSONObject().put("cacheTime", old)
                .put("permissionValue", "old-imei").put("typeId", IdType.IMEI.tid).put("retryCount", 1).toString());

        // The stale entry is ignored and the service value replaces it.
        assertEquals("860000000000001", info.getDeviceInfo(app, IdType.IMEI));
        JSONObject entry = stored(IdType.IMEI);
        assertEquals("860000000000001", entry.getString("permissionValue"));
        // The refreshed entry again carries a retryCount of 1.
        assertEquals(1, entry.getInt("retryCount"));
        clearMemory();
        // After memory is cleared, the refreshed value is served from prefs.
        assertEquals("860000000000001", info.getDeviceInfo(app, IdType.IMEI));
    }

    @Test
    public void locationNeedsALocationPermission() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        shadowOf(app).denyPermissions(PERMISSIONS);
        // Without a location permission getLocation returns null, even though the shadow holds a
        // GPS fix.
        assertNull(info.getLocation(app));

        // The coarse permission on its own is enough.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        Location location = info.getLocation(app);
        assertEquals(31.2, location.getLatitude(), 1e-9);
        // The second call returns the same Location object, so the first result is held in memory.
        assertSame(location, info.getLocation(app));
    }
}
