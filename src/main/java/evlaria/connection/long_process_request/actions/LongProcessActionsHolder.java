package evlaria.connection.long_process_request.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.long_process_request.LongProcessResponseCallback;

import java.util.concurrent.ConcurrentHashMap;

/** The app's callbacks for the long processes of one action each, kept until the shift ends. */
public class LongProcessActionsHolder {
    private final ConcurrentHashMap<String, LongProcessResponseCallback> callbacks = new ConcurrentHashMap<>();

    public void put(@NonNull String action, @NonNull LongProcessResponseCallback callback) {
        callbacks.put(action, callback);
    }

    @Nullable
    public LongProcessResponseCallback get(@NonNull String action) {
        return callbacks.get(action);
    }

    public void clear() {
        callbacks.clear();
    }
}
