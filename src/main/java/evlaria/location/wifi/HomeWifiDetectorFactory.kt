/*
 * Builds a HomeWifiDetector from the given storages, passing the application context rather than
 * the caller's Context.
 */
package evlaria.location.wifi

import android.content.Context
import evlaria.location.home.HomeWifiDetector
import evlaria.storage.content.SdkDbStorage
import evlaria.storage.kvs.KeyValueStorage

object HomeWifiDetectorFactory {
    fun createHomeWifiDetector(
        context: Context,
        keyValueStorage: KeyValueStorage,
        sdkDbStorage: SdkDbStorage
    ): HomeWifiDetector = HomeWifiDetector(context.applicationContext, keyValueStorage, sdkDbStorage)
}
