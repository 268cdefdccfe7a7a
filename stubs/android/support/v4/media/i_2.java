// Stand-in for the string-builder helper that the release build's shrinker moved into
// android.support.v4.media (i_2): starts a builder with the given text.
package android.support.v4.media;

import androidx.annotation.NonNull;

public final class i_2 {
    private i_2() {}

    @NonNull
    public static StringBuilder a(@NonNull String text) {
        return new StringBuilder(text);
    }
}
