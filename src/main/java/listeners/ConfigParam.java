package listeners;

import androidx.annotation.Nullable;

/**
 * A generic class representing a configuration parameter.
 *
 * @param <T> - the type of the parameter
 */
public abstract class ConfigParam<T> {

    /** @return The name of the respective configuration flag in the remote configuration. */
    @Nullable
    public String getRemoteConfigFlag() {
        // Null means the parameter has no remote configuration flag; subclasses override this to
        // supply one.
        return null;
    }

    /**
     * @return The name of the respective metadata key to check for overriding
     * for metadata values.
     */
    @Nullable
    public String getMetadataFlag() {
        // Null means no metadata key is checked to override this parameter.
        return null;
    }

    /** @return The default value of the parameter. */
    public abstract T getDefault();
}
