/*
 * Called with the new region after the environment manager stores it.
 */
package evlaria.controllers.env;

import androidx.annotation.NonNull;

public interface RegionChangeListener {
    void onRegionChanged(@NonNull String region);
}
