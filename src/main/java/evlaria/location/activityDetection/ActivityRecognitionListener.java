package evlaria.location.activityDetection;

import evlaria.providers.ConfigProvider;
import evlaria.storage.kvs.KeyValueStorage;

/** What ActivityRecognitionIntentService needs from the SDK to handle a detection. */
public interface ActivityRecognitionListener {
    ActivityDetectionUtils getActivityDetectionUtils();

    ConfigProvider getConfigurationProvider();

    KeyValueStorage getKeyValueStorage();

    ActivityChangedListener getActivityChangedListener();
}
