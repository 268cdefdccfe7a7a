package app.adapters2;

import com.galvoria.client.ui.adapters.FormImageAdapter;
import com.google.firebase.perf.transport.TransportManager;

import evlaria.BringgSDKClient;
import evlaria.models.Home;
import evlaria.models.User;
import evlaria.shift.Shift;
import evlaria.shift.ShiftStatusUpdater;
import evlaria.storage.content.SdkDbStorage;

import perf.PendingEvent;

/**
 * Runs after a change, on the executor it is handed to: persists the shift in the updater's
 * shift storage (kind 0), sends a metric that waited for Performance's transport (kind 1), starts
 * the beacon scan for the home base (kind 2), stores the logged-in user (kind 3) or tells the app's
 * login listener that the login is done (kind 4), or, once a form picture's cell has shrunk,
 * restores the cell and runs the action (kind 5).
 */
public final class AnimationEndAction implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public AnimationEndAction(ShiftStatusUpdater updater, Shift shift) {
        this.target = updater;
        this.argument = shift;
        this.kind = 0;
    }

    public AnimationEndAction(TransportManager manager, PendingEvent event) {
        this.target = manager;
        this.argument = event;
        this.kind = 1;
    }

    public AnimationEndAction(BringgSDKClient client, Home home) {
        this.target = client;
        this.argument = home;
        this.kind = 2;
    }

    public AnimationEndAction(SdkDbStorage storage, User user) {
        this.target = storage;
        this.argument = user;
        this.kind = 3;
    }

    public AnimationEndAction(BringgSDKClient client, User user) {
        this.target = client;
        this.argument = user;
        this.kind = 4;
    }

    public AnimationEndAction(FormImageAdapter.FormImageViewHolder holder, Runnable action) {
        this.target = holder;
        this.argument = action;
        this.kind = 5;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((ShiftStatusUpdater) target).shiftStorage.updateShift((Shift) argument);
                break;
            case 1:
                PendingEvent event = (PendingEvent) argument;
                ((TransportManager) target).syncLog(event.metric, event.appState);
                break;
            case 2:
                BringgSDKClient client = (BringgSDKClient) target;
                client.beaconDetectionSupervisor.connect(client.context, (Home) argument);
                break;
            case 3:
                ((SdkDbStorage) target).updateUser((User) argument);
                break;
            case 4:
                ((BringgSDKClient) target).loginStateListener.onLoggedIn((User) argument);
                break;
            case 5:
                ((FormImageAdapter.FormImageViewHolder) target).imageView.setScaleX(1f);
                ((Runnable) argument).run();
                break;
        }
    }
}
