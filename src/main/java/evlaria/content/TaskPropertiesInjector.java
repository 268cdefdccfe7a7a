package evlaria.content;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Gives a task the properties a merchant script extracts from it.
 */
public enum TaskPropertiesInjector {
    INSTANCE;

    public void init(@NonNull SdkTaskSerializer serializer, @NonNull TaskPropertiesJsExtractor extractor,
                     @NonNull Executor computation, @NonNull Executor mainThread) {
    }
}
