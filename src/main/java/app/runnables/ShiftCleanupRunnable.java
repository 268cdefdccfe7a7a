/*
 * Packs eight deferred actions into one Runnable, keyed by the kind each constructor stores with
 * its target. The View constructor takes kind 4 even though it is declared last. run logs an
 * exclusive transaction start or a statement to Room's query callback, refreshes Firebase
 * installations, or restores camera controls. Other kinds re-enable a view, tear down a client's
 * shift state, report cleared credentials, or start observing connectivity.
 */
package app.runnables;

import android.view.View;

import com.google.firebase.installations.FirebaseInstallations;
import com.galvoria.client.ui.Views.CameraControlView;

import evlaria.BringgSDKClient;
import evlaria.connection.CredentialChangeListener;
import evlaria.connection.http.api.NetworkConnectionManager;

import java.util.Collections;

public final class ShiftCleanupRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ShiftCleanupRunnable(androidx.room.QueryInterceptorDatabase database) {
        this.kind = 0;
        this.target = database;
    }

    public ShiftCleanupRunnable(androidx.room.QueryInterceptorStatement statement) {
        this.kind = 1;
        this.target = statement;
    }

    public ShiftCleanupRunnable(FirebaseInstallations installations) {
        this.kind = 2;
        this.target = installations;
    }

    public ShiftCleanupRunnable(CameraControlView cameraControlView) {
        this.kind = 3;
        this.target = cameraControlView;
    }

    public ShiftCleanupRunnable(BringgSDKClient client) {
        this.kind = 5;
        this.target = client;
    }

    public ShiftCleanupRunnable(CredentialChangeListener listener) {
        this.kind = 6;
        this.target = listener;
    }

    public ShiftCleanupRunnable(NetworkConnectionManager ncManager) {
        this.kind = 7;
        this.target = ncManager;
    }

    public ShiftCleanupRunnable(View notificationImage) {
        this.kind = 4;
        this.target = notificationImage;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((androidx.room.QueryInterceptorDatabase) target).queryCallback.onQuery("BEGIN EXCLUSIVE TRANSACTION", Collections.emptyList());
                return;
            case 1:
                androidx.room.QueryInterceptorStatement query = (androidx.room.QueryInterceptorStatement) target;
                // Replays the statement's stored SQL and bind arguments to its query callback.
                query.queryCallback.onQuery(query.sql, query.bindArgs);
                return;
            case 2:
                ((FirebaseInstallations) target).doRegistrationOrRefresh(false);
                return;
            case 3:
                CameraControlView cameraControlView = (CameraControlView) target;
                // INVISIBLE hides the progress view but keeps its layout space. The buttons then
                // fade to full alpha over 200 ms, starting from whatever alpha they currently
                // have.
                cameraControlView.progressView.setVisibility(View.INVISIBLE);
                cameraControlView.captureButtons.setVisibility(View.VISIBLE);
                cameraControlView.captureButtons.animate().alpha(1f).setDuration(200L);

                // The viewfinder can be null, so it is shown and faded in only when present.
                if (cameraControlView.viewfinder != null) {
                    cameraControlView.viewfinder.setVisibility(View.VISIBLE);
                    cameraControlView.viewfinder.animate().alpha(1f).setDuration(200L);
                }
                return;
            case 4:
                View notificationImage = (View) target;
                notificationImage.setEnabled(true);
                return;
            case 5:
                BringgSDKClient client = (BringgSDKClient) target;
                // Undoes ShiftStartRunnable kind 4: the observer is removed, then shift-inactive
                // and a null shift are posted. postValue delivers both values later on the main
                // thread, not immediately.
                client.networkConnectivityLiveData.removeObserver(client.connectionStateObserver);
                client.shiftActiveLiveData.postValue(false);
                client.shiftMutableLiveData.postValue(null);
                return;
            case 6:
                ((CredentialChangeListener) target).onCredentialsCleared();
                return;
            default:
                NetworkConnectionManager ncManager = (NetworkConnectionManager) target;
                // Only kind 7 lands here, and it must run on the main thread, which is why
                // SetupRunnable kind 4 posts it through the main-thread executor. InitRunnable
                // kind 5 removes this observer again.
                ncManager.connectivityLiveData.observeForever(ncManager.connectivityObserver);
        }
    }
}
