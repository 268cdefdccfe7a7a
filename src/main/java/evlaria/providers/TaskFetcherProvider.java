package evlaria.providers;

import androidx.annotation.NonNull;

import evlaria.content.polling.TaskFetcher;

/** Hands out the task fetcher. */
public interface TaskFetcherProvider {
    @NonNull
    TaskFetcher getTaskFetcher();
}
