package evlaria.providers;

import androidx.annotation.NonNull;

import evlaria.content.polling.PollingService;

/** Hands out the service that polls the server while realtime is down. */
public interface TaskPollingServiceProvider {
    @NonNull
    PollingService getPollingService();
}
