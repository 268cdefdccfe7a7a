/*
 * Holds the Android Context and the EndPointConfigProvider it is built with. It adds no methods,
 * and OpenIdConnectDataProvider declares none either.
 */
package evlaria.account.oidc;

import android.content.Context;

import androidx.annotation.NonNull;

import evlaria.account.EndPointConfigProvider;

/** The OpenID Connect data of the server that {@link EndPointConfigProvider} selects. */
public class OpenIdConnectRemoteDataProvider implements OpenIdConnectDataProvider {
    @NonNull
    public final Context context;
    @NonNull
    public final EndPointConfigProvider endPointConfigProvider;

    public OpenIdConnectRemoteDataProvider(@NonNull Context context, @NonNull EndPointConfigProvider endPointConfigProvider) {
        this.context = context;
        this.endPointConfigProvider = endPointConfigProvider;
    }
}
