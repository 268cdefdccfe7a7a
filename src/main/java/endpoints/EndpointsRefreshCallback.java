package endpoints;

import androidx.annotation.NonNull;

import app.callbacks.SwitchCallback;

import evlaria.account.EndPointChangeListener;
import evlaria.account.UserAccount;

/**
 * Runs an account task once the endpoint list is refreshed, on the thread that refreshed it. The
 * region is applied again first, so the request goes to the refreshed endpoint.
 */
public class EndpointsRefreshCallback implements EndPointChangeListener {
    @NonNull
    public final UserAccount account;
    @NonNull
    public final Runnable task;

    public EndpointsRefreshCallback(@NonNull UserAccount account, @NonNull Runnable task) {
        this.account = account;
        this.task = task;
    }

    @Override
    public void onEndpointSaved() {
        new SwitchCallback(account, task::run).onEndpointSaved();
    }
}
