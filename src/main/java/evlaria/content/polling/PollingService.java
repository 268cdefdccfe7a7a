package evlaria.content.polling;

import androidx.annotation.NonNull;

/** Polls the server for what realtime would have pushed, while realtime is down. */
public interface PollingService {
    void start(@NonNull PollingRequestType requestType, boolean pushUpdated);

    void stopAll();
}
