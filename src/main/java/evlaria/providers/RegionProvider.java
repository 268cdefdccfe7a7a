package evlaria.providers;

import androidx.annotation.NonNull;

/** The region the user's account lives in. */
public interface RegionProvider {
    @NonNull
    String getRegion();
}
