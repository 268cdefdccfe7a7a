package analytics;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

/**
 * Crashlytics' listener on Firebase Analytics: events logged with the Crashlytics origin ("clx")
 * go to the blocking logger, which is waiting for them; every other event becomes a breadcrumb.
 */
public final class AnalyticsListener implements AnalyticsConnector.AnalyticsConnectorListener {
    @Nullable
    public AnalyticsEventReceiver breadcrumbReceiver;
    @Nullable
    public AnalyticsEventReceiver blockingLogger;

    @Override
    public void onMessageTriggered(int id, @Nullable Bundle extras) {
        if (extras == null) {
            return;
        }
        String name = extras.getString("name");
        if (name == null) {
            return;
        }
        Bundle params = extras.getBundle("params");
        if (params == null) {
            params = new Bundle();
        }
        AnalyticsEventReceiver receiver = "clx".equals(params.getString("_o")) ? blockingLogger : breadcrumbReceiver;
        if (receiver != null) {
            receiver.onEvent(name, params);
        }
    }
}
