/*
 * A Runnable that logs in with an OpenID Connect token. run calls the account's auth API for the
 * given region and hands the response to UserAccount.handleLoginResponse. All four fields are
 * fixed at construction, so the task can be queued on an executor.
 */
package oidc;

import androidx.annotation.NonNull;

import evlaria.account.LoginCallback;
import evlaria.account.UserAccount;

/** Logs in with the token an OpenID Connect provider issued, in the given region. */
public class OidcLoginTask implements Runnable {
    @NonNull
    public final UserAccount account;
    @NonNull
    public final String oidcToken;
    @NonNull
    public final String region;
    @NonNull
    public final LoginCallback callback;

    public OidcLoginTask(@NonNull UserAccount account, @NonNull String oidcToken, @NonNull String region,
                         @NonNull LoginCallback callback) {
        this.account = account;
        this.oidcToken = oidcToken;
        this.region = region;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The same region goes to the login call and to the handler, so the session is set up for
        // the region the token was checked in.
        account.handleLoginResponse(region, account.authApi.loginWithOidcToken(oidcToken, region), callback);
    }
}
