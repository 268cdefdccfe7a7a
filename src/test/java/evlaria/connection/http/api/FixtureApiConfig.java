/*
 * Supplies the API layer with a session that always reports as authenticated. Every feature flag
 * and sub-config is read from a Configuration built on an empty JSON object, so each takes
 * Configuration's default for a missing key.
 */
package evlaria.connection.http.api;

import com.google.gson.*;

import evlaria.*;
import evlaria.account.*;
import evlaria.models.configuration.*;

import org.json.*;

class FixtureApiConfig implements ApiConfigProvider {
    final Configuration configuration = new Configuration(new JSONObject());

    @Override public boolean isAuthenticated() { return true; }
    /**
     * Asking for credentials throws UnsupportedOperationException, so any code path that needs
     * them fails the test instead of quietly using empty values.
     */
    @Override public UserCredentials getUserCredentials() { throw new UnsupportedOperationException(); }
    @Override public boolean isEnableLongProcessRequest() { return configuration.isEnableLongProcessRequest(); }
    @Override public boolean isWaitForAcceptReply() { return configuration.isWaitForAcceptReply(); }
    @Override public ActivityDetectionConfig getActivityDetectionConfig() { return configuration.getActivityDetectionConfig(); }
    @Override public ApiKeyConfig getApiKeyConfig() { return configuration.getApiKeyConfig(); }
    /**
     * Returns a new, empty device-data object on each call.
     */
    @Override public JsonObject getDeviceDataJson() { return new JsonObject(); }
}
