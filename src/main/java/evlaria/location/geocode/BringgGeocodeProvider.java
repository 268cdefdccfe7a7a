/*
 * Keeps the server API manager and the executors given at construction in public final fields. The
 * class itself declares no further behaviour.
 */
package evlaria.location.geocode;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ApiManager;
import evlaria.providers.GeocodeProvider;
import evlaria.util.Executors;

/** Turns addresses into coordinates through the server. */
public class BringgGeocodeProvider implements GeocodeProvider {
    @NonNull
    public final ApiManager apiManager;
    @NonNull
    public final Executors executors;

    public BringgGeocodeProvider(@NonNull ApiManager apiManager, @NonNull Executors executors) {
        this.apiManager = apiManager;
        this.executors = executors;
    }
}
