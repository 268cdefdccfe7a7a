/*
 * Keeps one OkHttp web socket open to the selected server's realtime path, and opens it again
 * after a fixed delay when it closes or fails while a connection is still wanted. connect and
 * disconnect set the wanted flag and create or close the socket under the object's lock. The inner
 * listener runs on OkHttp's threads and updates the connected, subscribed and last-event fields,
 * then tells the connection callback. Incoming text is parsed into an event name and a data object
 * for the event callback, and location reports are written out only while the socket is open.
 * Credential changes supply the token for the next connect, and a region change forces a
 * reconnect.
 */
package evlaria.connection.realtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.account.EndPointConfigProvider;
import evlaria.connection.CredentialChangeListener;
import evlaria.connection.realtime.api.RealTimeConnectionEventCallback;
import evlaria.connection.realtime.api.RealTimeEventCallback;
import evlaria.controllers.env.RegionChangeListener;
import evlaria.logging.BringgLog;
import evlaria.models.LocationReportData;
import evlaria.models.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The realtime connection: a web socket to the selected server. While it is down the callback is
 * told, so the SDK polls instead, and a new attempt is made after a delay. Each message is one
 * event, {"event": name, "data": {...}}, handed to the event callback; locations go the other way.
 */
public class BringgRealTimeConnection implements RealTimeClient, CredentialChangeListener, RegionChangeListener {
    public static final String TAG = "BringgRealTimeConnection";
    public static final String PATH_REALTIME = "/realtime";
    /**
     * Thirty seconds pass between a dropped socket and the next connect attempt.
     */
    public static final long RECONNECT_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(30);

    @NonNull
    public final Context context;
    @NonNull
    public final EndPointConfigProvider endPointConfigProvider;
    @NonNull
    public final RealTimeConnectionEventCallback connectionCallback;
    public final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Retries are posted on the main looper, so a retried connect runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that removeCallbacks in connect and disconnect can cancel a
     * retry that is still pending.
     */
    private final Runnable reconnect = this::connect;
    @Nullable
    public final RealTimeEventCallback eventCallback;
    @Nullable
    public final BringgNetworkTrafficCallback trafficCallback;

    /**
     * The current socket, or null when there is none. connect, disconnect and onDown change it
     * under the object's lock, and onDown compares against it to ignore a socket that was
     * replaced.
     */
    @Nullable
    private WebSocket webSocket;
    /**
     * Read only when a socket is built, so a changed token reaches the server on the next connect.
     */
    @Nullable
    private volatile String accessToken;
    private volatile boolean useLeanTaskUpdates;
    /**
     * True from connect until disconnect. It decides whether a drop schedules a retry and whether
     * a region change reconnects.
     */
    private volatile boolean shouldBeConnected;
    private volatile boolean connected;
    private volatile boolean subscribed;
    /**
     * Never reset, so every open after the first one reports a reconnect.
     */
    private volatile boolean wasConnected;
    /**
     * Wall-clock milliseconds of the last open or message; it stays 0 until the first open.
     */
    private volatile long lastEventTime;

    public BringgRealTimeConnection(@NonNull Context context, @NonNull EndPointConfigProvider endPointConfigProvider,
                                    @NonNull RealTimeConnectionEventCallback connectionCallback) {
        this.context = context.getApplicationContext();
        this.endPointConfigProvider = endPointConfigProvider;
        this.connectionCallback = connectionCallback;
        // With no event callback, messages only set the subscribed flag and are not parsed. With
        // no traffic callback, nothing is counted.
        this.eventCallback = null;
        this.trafficCallback = null;
    }

    public BringgRealTimeConnection(@NonNull Context context, @NonNull EndPointConfigProvider endPointConfigProvider,
                                    @NonNull Object apiConfigProvider,
                                    @NonNull RealTimeConnectionEventCallback connectionCallback,
                                    @NonNull RealTimeEventCallback eventCallback,
                                    @NonNull BringgNetworkTrafficCallback trafficCallback,
                                    @NonNull Object loginSupervisor, @NonNull Object shiftStatusUpdater,
                                    @NonNull Object environmentStore, @NonNull Object httpRequestExecutor,
                                    @NonNull Object taskFetcher, @NonNull Object networkConnectivityLiveData,
                                    @NonNull Object shiftStateProvider, @NonNull Object foregroundServiceStateProvider,
                                    @NonNull Object longProcessRequestMonitor) {
        this.context = context.getApplicationContext();
        this.endPointConfigProvider = endPointConfigProvider;
        this.connectionCallback = connectionCallback;
        this.eventCallback = eventCallback;
        this.trafficCallback = trafficCallback;
    }

    /**
     * Read when the URL is built, so it affects only the next socket.
     */
    public void setUseLeanTaskUpdates(boolean useLeanTaskUpdates) {
        this.useLeanTaskUpdates = useLeanTaskUpdates;
    }

    @Override
    public synchronized void connect() {
        // Set before the early return, so a call made while a socket exists still marks the
        // connection as wanted.
        shouldBeConnected = true;
        handler.removeCallbacks(reconnect);
        // An existing socket, open or still opening, is kept, so two sockets never run at once.
        if (webSocket != null) {
            return;
        }
        // replaceFirst with "^http" changes only the scheme prefix, so https becomes wss and http
        // becomes ws. The realtime path and the lean flag are then appended, for example
        // "?lean_task_updates=true".
        String url = endPointConfigProvider.getSelectedServerConfig().getUrl().replaceFirst("^http", "ws")
                + PATH_REALTIME + "?lean_task_updates=" + useLeanTaskUpdates;
        Request.Builder request = new Request.Builder().url(url);
        // A local copy, so the null check and the header use the same value of the volatile field.
        String token = accessToken;
        if (token != null) {
            request.header("Authorization", "Token token=" + token);
        }
        BringgLog.info(TAG, "connecting to " + url);
        // Opening is asynchronous; connected turns true only in the listener's onOpen.
        webSocket = httpClient.newWebSocket(request.build(), new Listener());
    }

    @Override
    public synchronized void disconnect() {
        shouldBeConnected = false;
        handler.removeCallbacks(reconnect);
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code.
            webSocket.close(1000, "disconnect");
            // The field is cleared before onClosed arrives, so onDown ignores this socket: a
            // deliberate disconnect gives no disconnected callback and no retry.
            webSocket = null;
        }
        connected = false;
        subscribed = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public long getLastEventTime() {
        return lastEventTime;
    }

    @Override
    public void reportLocation(@NonNull LocationReportData locationReportData) {
        // A local copy, because connect, disconnect or onDown may change the field on another
        // thread.
        WebSocket socket = webSocket;
        // A location is dropped, not queued, while the socket is missing or not yet open.
        if (socket == null || !connected) {
            return;
        }
        String message = "{\"event\":\"location\",\"data\":" + locationReportData.toJson() + "}";
        // Traffic is counted only when send accepted the message.
        if (socket.send(message) && trafficCallback != null) {
            trafficCallback.onTraffic(PATH_REALTIME, message.length(), 0);
        }
    }

    @Override
    public void onCredentialsUpdated(@NonNull String region, @Nullable User user, @Nullable String accessToken, @Nullable String refreshToken) {
        // Only stored here; an open socket keeps the token it was opened with.
        this.accessToken = accessToken;
    }

    /** A new region means another server: a wanted connection is made again to it. */
    @Override
    public void onRegionChanged(@NonNull String region) {
        // No connection is wanted, so nothing needs moving; a later connect builds its URL from
        // the selected server anyway.
        if (!shouldBeConnected) {
            return;
        }
        BringgLog.info(TAG, "region changed to " + region + ", reconnecting");
        // disconnect must come first. A plain connect would return early, because the old socket
        // still exists. disconnect clears shouldBeConnected, and connect sets it again.
        disconnect();
        connect();
    }

    @Override
    public void onCredentialsCleared() {
        // The token is cleared before disconnecting, so a later connect sends no Authorization
        // header.
        accessToken = null;
        disconnect();
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onOpen(@NonNull WebSocket socket, @NonNull Response response) {
            // The fields are set before the callback, so the callback already sees isConnected as
            // true.
            connected = true;
            lastEventTime = System.currentTimeMillis();
            if (wasConnected) {
                connectionCallback.onRealTimeReconnected();
            } else {
                wasConnected = true;
                connectionCallback.onRealTimeConnected();
            }
        }

        @Override
        public void onMessage(@NonNull WebSocket socket, @NonNull String text) {
            lastEventTime = System.currentTimeMillis();
            // The first message on each socket sets subscribed. onDown and disconnect reset it, so
            // each new socket reports subscribed once.
            if (!subscribed) {
                subscribed = true;
                connectionCallback.onRealTimeSubscribed();
            }
            // Incoming traffic is counted before parsing, even when there is no event callback.
            if (trafficCallback != null) {
                trafficCallback.onTraffic(PATH_REALTIME, 0, text.length());
            }
            if (eventCallback == null) {
                return;
            }
            try {
                JSONObject event = new JSONObject(text);
                JSONObject data = event.optJSONObject("data");
                // getString throws when "event" is missing, and the message is then logged and
                // dropped. A missing "data" becomes an empty object, so {"event":"x"} reaches the
                // callback as ("x", {}).
                eventCallback.onRealTimeEvent(event.getString("event"), data == null ? new JSONObject() : data);
            } catch (JSONException e) {
                BringgLog.warn(TAG, "unreadable realtime message: " + e.getMessage());
            }
        }

        @Override
        public void onClosed(@NonNull WebSocket socket, int code, @NonNull String reason) {
            onDown(socket, reason);
        }

        @Override
        public void onFailure(@NonNull WebSocket socket, @NonNull Throwable t, @Nullable Response response) {
            // The traffic callback logs the failure only when the device reports an active
            // connection.
            if (trafficCallback != null) {
                trafficCallback.onTrafficFailed(PATH_REALTIME, t);
            }
            // The reason is the error's text, with the HTTP status added when the handshake got a
            // response.
            onDown(socket, t + (response == null ? "" : ", response code " + response.code()));
        }

        private void onDown(@NonNull WebSocket socket, @NonNull String reason) {
            synchronized (BringgRealTimeConnection.this) {
                // Only the current socket's loss counts. Late callbacks from a socket that
                // disconnect or a newer connect replaced are ignored.
                if (webSocket != socket) {
                    return;
                }
                webSocket = null;
            }
            connected = false;
            subscribed = false;
            BringgLog.warn(TAG, "realtime connection down: " + reason);
            connectionCallback.onRealTimeDisconnected();
            if (shouldBeConnected) {
                // A connect call made before the delay ends cancels this retry through
                // removeCallbacks.
                handler.postDelayed(reconnect, RECONNECT_DELAY_MILLIS);
            }
        }
    }
}
