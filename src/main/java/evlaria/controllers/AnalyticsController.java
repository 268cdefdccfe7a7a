/*
 * Builds one JSON object per event from the caller's name and properties, plus the current user,
 * the current time and the app's package name, and passes it to the API manager.
 */
package evlaria.controllers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import evlaria.connection.http.api.ApiManager;
import evlaria.models.User;
import evlaria.providers.LocalUserProvider;

/** Sends the SDK's analytics events to the server, each with the user, the time and the app. */
public class AnalyticsController {
    @NonNull
    public final Context context;
    @NonNull
    public final LocalUserProvider userProvider;
    @NonNull
    public final ApiManager apiManager;

    public AnalyticsController(@NonNull Context context, @NonNull LocalUserProvider userProvider, @NonNull ApiManager apiManager) {
        this.context = context;
        this.userProvider = userProvider;
        this.apiManager = apiManager;
    }

    public void reportEvent(@NonNull String event, @NonNull JsonObject properties) {
        JsonObject params = new JsonObject();
        params.addProperty("event", event);
        params.add("properties", properties);
        User user = userProvider.getCurrentUser();
        // With no current user the event is still sent, just without user_id.
        if (user != null) {
            params.addProperty("user_id", user.getId());
        }
        // Milliseconds since the epoch, taken when the event is built rather than when it reaches
        // the server.
        params.addProperty("time", System.currentTimeMillis());
        params.addProperty("app", context.getPackageName());
        apiManager.reportAnalyticsEvent(params);
    }
}
