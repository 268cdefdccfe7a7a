/*
 * Answers login state from the client's authenticated flag alone, without reading a stored token.
 */
package evlaria;

import evlaria.account.LoginStateProvider;

public final class LoggedInStateProvider implements LoginStateProvider {
    public final BringgSDKClient client;

    public LoggedInStateProvider(BringgSDKClient client) {
        this.client = client;
    }

    @Override
    public final boolean isLoggedIn() {
        return client.authenticated;
    }
}
