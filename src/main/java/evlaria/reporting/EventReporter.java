package evlaria.reporting;

import androidx.annotation.NonNull;

import java.util.Map;

/** The app's analytics sink for SDK events. */
public interface EventReporter {
    void reportEvent(@NonNull String eventName, @NonNull Map<String, Object> params);
}
