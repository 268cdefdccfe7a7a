/*
 * Reads the current Wi-Fi SSID from the system WifiManager and compares it with each SSID
 * configured for a home. A match is recorded as a side effect: the SSID and the time go to
 * key-value storage, and a line goes to the SDK log storage. Every positive check writes again,
 * including each one made per fix by the home manager.
 */
package evlaria.location.home;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.Home;
import evlaria.storage.content.SdkDbStorage;
import evlaria.storage.kvs.KeyValueStorage;

/**
 * Tells whether the device is connected to one of a home's Wi-Fi networks; each detection is
 * kept (SSID and time) and written to the SDK's log storage.
 */
public class HomeWifiDetector {
    public static final String TAG = "HomeWifiDetector";
    public static final String KEY_LAST_HOME_WIFI_SSID = "last_home_wifi_ssid";
    public static final String KEY_LAST_HOME_WIFI_DETECTED_AT = "last_home_wifi_detected_at";

    @Nullable
    public final WifiManager wifiManager;
    @NonNull
    public final KeyValueStorage keyValueStorage;
    @NonNull
    public final SdkDbStorage sdkDbStorage;

    public HomeWifiDetector(@NonNull Context context, @NonNull KeyValueStorage keyValueStorage, @NonNull SdkDbStorage sdkDbStorage) {
        // Taken from the application context; if the service is unavailable the field stays null
        // and no SSID is ever reported.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.keyValueStorage = keyValueStorage;
        this.sdkDbStorage = sdkDbStorage;
    }

    /** The SSID of the connected Wi-Fi network, without quotes, or null. */
    @Nullable
    public String getConnectedSsid() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // The platform returns its unknown-SSID placeholder when the name is hidden, for example
        // without location permission; this counts as not connected.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        // Android wraps UTF-8 SSIDs in double quotes, so "Depot" with quotes becomes Depot and can
        // then equal a configured name.
        return info.getSSID().replaceAll("^\"|\"$", "");
    }

    public boolean isConnectedToHomeWifi(@NonNull Home home) {
        // When detection is disabled for the home, the check returns before the system is queried.
        if (!home.getHomeWifiDetectionConfig().isEnabled()) {
            return false;
        }
        String ssid = getConnectedSsid();
        if (ssid == null) {
            return false;
        }
        for (String homeSsid : home.getHomeWifiDetectionConfig().getSsids()) {
            // The comparison is exact and case-sensitive, and the first matching SSID ends the
            // search.
            if (homeSsid.equals(ssid)) {
                long now = System.currentTimeMillis();
                keyValueStorage.save(KEY_LAST_HOME_WIFI_SSID, ssid);
                keyValueStorage.save(KEY_LAST_HOME_WIFI_DETECTED_AT, now);
                sdkDbStorage.getLogStorage().addLog(now, Log.INFO, TAG, "home " + home.getId() + " wifi " + ssid + " connected");
                return true;
            }
        }
        return false;
    }
}
