/*
 * Holds seven deferred actions in one Runnable, chosen by the kind tag each constructor sets
 * alongside the target. run casts the target back to the type its constructor took. It then logs a
 * successful transaction or a statement's SQL to Room's query callback, initializes a
 * TransportManager, finishes a capture activity, reloads the stored user, stops observing
 * connectivity, or reports a failed shift start. The TransportManager branch fills the manager's
 * fields in a fixed order and only then releases events queued before initialization.
 */
package app.runnables;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.perf.BuildConfig;
import com.google.firebase.perf.application.AppStateMonitor;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.transport.TransportManager;
import com.google.firebase.perf.util.Rate;
import com.google.firebase.perf.v1.AndroidApplicationInfo;
import com.google.firebase.perf.v1.ApplicationInfo;
import com.journeyapps.barcodescanner.CaptureManager;

import app.adapters2.AnimationEndAction;
import evlaria.account.UserAccount;
import evlaria.connection.http.api.NetworkConnectionManager;
import evlaria.shift.StartShiftCallback;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class InitRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public InitRunnable(androidx.room.QueryInterceptorDatabase database) {
        this.kind = 0;
        this.target = database;
    }

    public InitRunnable(androidx.room.QueryInterceptorStatement statement) {
        this.kind = 1;
        this.target = statement;
    }

    public InitRunnable(TransportManager transportManager) {
        this.kind = 2;
        this.target = transportManager;
    }

    public InitRunnable(CaptureManager captureManager) {
        this.kind = 3;
        this.target = captureManager;
    }

    public InitRunnable(UserAccount userAccount) {
        this.kind = 4;
        this.target = userAccount;
    }

    public InitRunnable(NetworkConnectionManager ncManager) {
        this.kind = 5;
        this.target = ncManager;
    }

    public InitRunnable(StartShiftCallback callback) {
        this.kind = 6;
        this.target = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((androidx.room.QueryInterceptorDatabase) target).queryCallback.onQuery("TRANSACTION SUCCESSFUL", Collections.emptyList());
                return;
            case 1:
                androidx.room.QueryInterceptorStatement query = (androidx.room.QueryInterceptorStatement) target;
                // Replays the statement's stored SQL and bind arguments to its query callback.
                query.queryCallback.onQuery(query.sql, query.bindArgs);
                return;
            case 2:
                // Each step reads fields set by the step before it. appContext feeds packageName
                // and the rate limiter, and configResolver must be assigned before logTransport
                // asks it for the log source name.
                TransportManager manager = (TransportManager) target;
                // Keeps the application context of firebaseApp, not a shorter-lived one.
                manager.appContext = manager.firebaseApp.getApplicationContext();

                manager.packageName = manager.appContext.getPackageName();
                manager.configResolver = ConfigResolver.getInstance();
                // The limiter gets the application context, a Rate built from 100, 1 and minutes,
                // and 500, all passed through as they stand.
                manager.rateLimiter =
                        new perf.EventRateLimiter(
                                manager.appContext,
                                new Rate(
                                        100L,
                                        1L,
                                        TimeUnit.MINUTES),
                                500L);
                manager.appStateMonitor = AppStateMonitor.getInstance();
                manager.logTransport = new perf.LogTransport(manager.transportFactoryProvider,
                        manager.configResolver.getAndCacheLogSourceName());

                // Registered through a WeakReference, so AppStateMonitor does not keep
                // TransportManager.instance reachable on its own.
                manager.appStateMonitor.registerForAppState(new WeakReference<>(TransportManager.instance));

                // The builder is also stored in applicationInfoBuilder, so later code works on this
                // same instance.
                ApplicationInfo.Builder appInfoBuilder =
                        (manager.applicationInfoBuilder = ApplicationInfo.newBuilder())
                                .setGoogleAppId(manager.firebaseApp.getOptions().getApplicationId());

                // The Android info carries the package name read above and the SDK's version name.
                AndroidApplicationInfo.Builder androidAppInfoBuilder =
                        AndroidApplicationInfo.newBuilder()
                                .setPackageName(manager.packageName)
                                .setSdkVersion(BuildConfig.FIREPERF_VERSION_NAME);

                Context context = manager.appContext;

                // The version name falls back to an empty string both when the package lookup
                // throws and when the package reports no versionName, so setVersionName is never
                // given null.
                String versionName;
                try {
                    versionName = context
                            .getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0)
                            .versionName;
                    if (versionName == null) {
                        versionName = "";
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    versionName = "";
                }

                androidAppInfoBuilder =
                        androidAppInfoBuilder.setVersionName(versionName);

                // The Android info is linked in before initialized is set, so the application info
                // is complete by the time the flag turns true.
                appInfoBuilder.setAndroidAppInfo(androidAppInfoBuilder);
                // initialized is set before pendingEvents is drained. Each polled event goes to the
                // executor wrapped in AnimationEndAction. poll returns null once the queue is empty,
                // and such a null is skipped.
                manager.initialized.set(true);
                while (!manager.pendingEvents.isEmpty()) {
                    perf.PendingEvent event = manager.pendingEvents.poll();
                    if (event != null) {
                        // Events are handed to executorService instead of being processed inline,
                        // so this branch does not wait for them to finish.
                        manager.executorService.execute(new AnimationEndAction(manager, event));
                    }
                }
                return;
            case 3:
                ((CaptureManager) target).activity.finish();
                return;
            case 4:
                UserAccount account = (UserAccount) target;
                // Re-reads the user from storage and passes it to updateUser.
                account.updateUser(account.storageProvider.getStorage().getUser());
                return;
            case 5:
                NetworkConnectionManager ncManager = (NetworkConnectionManager) target;
                // Detaches the same observer that ShiftCleanupRunnable kind 7 attaches with
                // observeForever. Without this call the LiveData keeps holding the observer.
                ncManager.connectivityLiveData.removeObserver(ncManager.connectivityObserver);
                return;
            default:
                ((StartShiftCallback) target).onShiftStartFailed(-1);
        }
    }
}
