package evlaria.connection.long_process_request.actions;

import evlaria.connection.long_process_request.LongProcessResponseCallback;

import java.util.concurrent.ConcurrentHashMap;

/** The app's callbacks for the long processes of one action each, kept until the shift ends. */
public class LongProcessActionsHolder {
    private final ConcurrentHashMap<String, LongProcessResponseCallback> callbacks = new ConcurrentHashMap<>();

    public void clear() {
        callbacks.clear();
    }
}
