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

    public InitRunnable(androidx.room.c_2 database) {
        this.kind = 0;
        this.target = database;
    }

    public InitRunnable(androidx.room.f_2 statement) {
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
                ((androidx.room.c_2) target).b.onQuery("TRANSACTION SUCCESSFUL", Collections.emptyList());
                return;
            case 1:
                androidx.room.f_2 query = (androidx.room.f_2) target;
                query.b.onQuery(query.c, query.d);
                return;
            case 2:
                TransportManager manager = (TransportManager) target;
                // Keeps the application context of d, not a shorter-lived one.
                manager.j = manager.d.getApplicationContext();

                manager.o_3 = manager.j.getPackageName();
                manager.k = ConfigResolver.getInstance();
                // The rate argument is 100 events per 1 minute. Changing it changes how often
                // trace and network events are let through.
                manager.l =
                        new perf.EventRateLimiter(
                                manager.j,
                                new Rate(
                                        100L,
                                        1L,
                                        TimeUnit.MINUTES),
                                500L);
                manager.m = AppStateMonitor.getInstance();
                manager.h = new perf.LogTransport(manager.g, manager.k.getAndCacheLogSourceName());

                // Registered through a WeakReference, so AppStateMonitor does not keep
                // TransportManager.s reachable on its own.
                manager.m.registerForAppState(new WeakReference<>(TransportManager.s));

                // The builder is also stored in n, so later code works on this same instance.
                ApplicationInfo.Builder appInfoBuilder =
                        (manager.n = ApplicationInfo.newBuilder())
                                .setGoogleAppId(manager.d.getOptions().getApplicationId());

                AndroidApplicationInfo.Builder androidAppInfoBuilder =
                        AndroidApplicationInfo.newBuilder()
                                .setPackageName(manager.o_3)
                                .setSdkVersion(BuildConfig.FIREPERF_VERSION_NAME);

                Context context = manager.j;

                String versionName;
                // A missing package and a null versionName both become an empty string, so
                // setVersionName never receives null.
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

                appInfoBuilder.setAndroidAppInfo(androidAppInfoBuilder);
                // c is set before b is drained. Each polled event goes to executor i wrapped in
                // AnimationEndAction. poll returns null once the queue is empty, and such a null
                // is skipped.
                manager.c.set(true);
                while (!manager.b.isEmpty()) {
                    perf.PendingEvent event = manager.b.poll();
                    if (event != null) {
                        manager.i.execute(new AnimationEndAction(manager, event));
                    }
                }
                return;
            case 3:
                ((CaptureManager) target).a.finish();
                return;
            case 4:
                UserAccount account = (UserAccount) target;
                // Re-reads the user from storage and passes it to updateUser.
                account.updateUser(account.storageProvider.getStorage().getUser());
                return;
            case 5:
                NetworkConnectionManager ncManager = (NetworkConnectionManager) target;
                ncManager.connectivityLiveData.removeObserver(ncManager.connectivityObserver);
                return;
            default:
                ((StartShiftCallback) target).onShiftStartFailed(-1);
        }
    }
}
