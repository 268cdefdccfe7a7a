/*
 * Builds the JSON object of device and app facts that the server stores for a driver's device. The
 * model, maker, OS release and SDK level come from Build, and the app's package, version name and
 * version code come from the package manager.
 */
package evlaria.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

/** The device and app facts the server keeps about a driver's device. */
public final class DeviceData {

    private DeviceData() {
    }

    @NonNull
    public static JsonObject getDeviceDataJson(@NonNull Context context) {
        JsonObject data = new JsonObject();
        data.addProperty("device_model", Build.MODEL);
        data.addProperty("device_manufacturer", Build.MANUFACTURER);
        data.addProperty("os_version", Build.VERSION.RELEASE);
        data.addProperty("sdk_int", Build.VERSION.SDK_INT);
        data.addProperty("app_package", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            data.addProperty("app_version", info.versionName);
            data.addProperty("app_version_code", info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            data.addProperty("app_version", "");
        }
        return data;
    }
}
