package evlaria;

import evlaria.account.LoginStateProvider;

public final class LoggedInStateProvider implements LoginStateProvider {
    public final BringgSDKClient ctx;

    public LoggedInStateProvider(BringgSDKClient ctx) {
        this.ctx = ctx;
    }

    @Override
    public final boolean isLoggedIn() {
        // Reads the client's authenticated flag rather than the stored token that LoginSupervisor
        // checks.
        return ctx.authenticated;
    }
}
