/*
 * Gives one shared Gson, made lazily with default GsonBuilder settings on first use.
 */
package evlaria.gson.util;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The one Gson the SDK serialises its requests and models with. */
public final class GsonUtil {
    private static volatile Gson gson;

    private GsonUtil() {
    }

    /**
     * The field is volatile and checked twice, so only one thread builds the instance. The local
     * variable reads the volatile field once on the fast path.
     */
    @NonNull
    public static Gson getGson() {
        Gson current = gson;
        if (current == null) {
            synchronized (GsonUtil.class) {
                current = gson;
                if (current == null) {
                    current = new GsonBuilder().create();
                    gson = current;
                }
            }
        }
        return current;
    }
}
