package evlaria.connection.realtime.api;

/** Told how the realtime connection stands; polling covers the times it is down. */
public interface RealTimeConnectionEventCallback {
    void onRealTimeConnected();

    void onRealTimeReconnected();

    void onRealTimeSubscribed();

    void onRealTimeDisconnected();
}
