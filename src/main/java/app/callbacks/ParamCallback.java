/*
 * Holds three objects and a long for one of two uses. An uploader, a batch of events, a transport
 * context and a delay serve the guarded critical section. A session id, generator name, start time
 * and static session data serve the deferred native-component handler. The constructor chosen
 * fixes what first, second, third and time mean, and each interface method casts them back to its
 * own constructor's types.
 */
package app.callbacks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class ParamCallback implements  SynchronizationGuard.CriticalSection, Deferred.DeferredHandler {

    public final Object first;
    public final Object second;
    public final Object third;

    public final long time;

    public ParamCallback(Uploader uploader, Iterable events, TransportContext transportContext, long delay) {
        first = uploader;
        second = events;
        third = transportContext;
        time = delay;
    }

    public ParamCallback(String sessionId, String generator, long startedAt, StaticSessionData staticSessionData) {
        first = sessionId;
        second = generator;
        time = startedAt;
        third = staticSessionData;
    }

    @Override
    public Object execute(){
        Uploader uploader = (Uploader)first;

        // The failure is recorded for the whole event batch first. Then the next call time is set
        // to the clock's current reading plus time, so now 5000 and time 60000 give 65000.
        uploader.eventStore.recordFailure((Iterable)second);
        uploader.eventStore.recordNextCallTime((TransportContext) third, uploader.clock.getTime() + time);

        return null;
    }

    /**
     * Runs once the deferred provider is available. The provided instance is cast to the native
     * component, which prepares a native session from the four stored values in the constructor's
     * parameter order.
     */
    @Override
    public void handle(Provider provider) {
        ((CrashlyticsNativeComponent)provider.get()).prepareNativeSession((String)first, (String)second, time, (StaticSessionData)third);
    }
}
