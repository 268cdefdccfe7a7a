package evlaria.providers;

import androidx.annotation.NonNull;

import evlaria.content.RunDataProvider;

/** Hands out the runs kept for the driver's tasks. */
public interface RunDataStorageProvider {
    @NonNull
    RunDataProvider getRunDataProvider();
}
