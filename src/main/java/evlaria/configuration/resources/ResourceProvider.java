package evlaria.configuration.resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The merchant's own texts, by key. */
public interface ResourceProvider {
    @Nullable
    String getString(@NonNull String key);
}
