package evlaria.connection.http.api;

import android.app.*;
import android.location.*;
import android.os.*;

import androidx.lifecycle.*;

import com.google.gson.*;

import evlaria.*;
import evlaria.account.*;
import evlaria.connection.*;
import evlaria.connection.http.base.*;
import evlaria.connection.http.models.*;
import evlaria.connection.services.*;
import evlaria.models.*;
import evlaria.storage.content.*;
import evlaria.storage.kvs.*;
import evlaria.util.*;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;

import org.junit.rules.*;
import org.robolectric.*;

import server.*;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import evlaria.shift.*;

/**
 * The SDK's HTTP layer as the client builds it, pointed at the server stand-in. The executors run
 * their work at once on the calling thread, so a queued request is answered before the call returns.
 */
public class ApiFixture extends ExternalResource {
    public static final long DRIVER_ID = 7;

    public ServerStandIn server;
    public Application context;
    public BringgKeyValueStorage storage;
    public SDKExecutors executors;
    public NetworkConnectivityLiveData connectivity;
    public RequestQueueExecutor queue;
    public EndPointConfigProvider endPoints;
    public BringgHttpRequestExecutor http;
    public ApiManager api;
    public Location lastLocation;
    public final List<ResponseData> apiErrors = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Throwable {
        server = new ServerStandIn(DRIVER_ID).start();
        context = RuntimeEnvironment.getApplication();
        executors = new SDKExecutors(Runnable::run, Runnable::run, Runnable::run, Runnable::run);
        storage = new BringgKeyValueStorage(context, executors.mainThread());
        EnvironmentStore environmentStore = new EnvironmentStore(storage);
        endPoints = new EndPointConfigProvider(() -> "local", environmentStore);
        endPoints.setSelectedServerConfig(new ServerConfig(server.url()));
        connectivity = new NetworkConnectivityLiveData(context, new BringgConnectivityChecker());
        queue = new RequestQueueExecutor(context, new MutableLiveData<>(true), connectivity, (request, response) -> { },
                executors);
        http = new BringgHttpRequestExecutor(endPoints, (e, request) -> { }, queue);
        queue.setRequestExecutor(http);
        api = new ApiManager(context, new Gson(), executors, http, () -> lastLocation, () -> 12,
                new FixtureApiConfig(), apiErrors::add, new DeviceIdGenerator(storage));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The SDK's database, opened for the driver on the fixture's storage. */
    public SdkDbStorage db() {
        SdkDbStorage db = new SdkDbStorage(context, storage);
        assertTrue(db.initDB(() -> db, DRIVER_ID, "pw"));
        return db;
    }

    /** One interface's calls answered by the handler. */
    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** Waits for a shift sync's answer, which comes after the login's own sync: that one can no longer end a shift started next. */
    public static void awaitShiftSync(BringgSDKClient client) throws InterruptedException {
        boolean[] synced = {false};
        client.syncLocalShiftStateWithServer(new GetShiftResultCallback() {
            @Override public void onGetShiftStatusResult(Shift shift) { synced[0] = true; }
            @Override public void onGetShiftStatusFailed(Shift shift) { synced[0] = true; }
        });
        await(() -> synced[0]);
    }

    /** Runs the main looper until the condition holds, for work handed to other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the client's background work end and its answers run in this test, so none reaches the next one. */
    public static void awaitClientIdle(BringgSDKClient client) throws Exception {
        ThreadPoolExecutor network = (ThreadPoolExecutor) client.sdkExecutors.network();
        for (int quiet = 0, i = 0; quiet < 3 && i < 300; i++) {
            FutureTask<Void> disk = new FutureTask<>(() -> null);
            client.sdkExecutors.disk().execute(disk);
            disk.get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = network.getActiveCount() == 0 && network.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }
}
