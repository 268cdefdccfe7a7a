package evlaria.connection.http.api;

import com.google.gson.JsonObject;

import evlaria.ApiConfigProvider;
import evlaria.account.UserCredentials;
import evlaria.models.configuration.ActivityDetectionConfig;
import evlaria.models.configuration.ApiKeyConfig;
import evlaria.models.configuration.Configuration;

import org.json.JSONObject;

/** The client's side of the API configuration, off a configuration of defaults. */
class FixtureApiConfig implements ApiConfigProvider {
    final Configuration configuration = new Configuration(new JSONObject());

    @Override public boolean isAuthenticated() { return true; }
    @Override public UserCredentials getUserCredentials() { throw new UnsupportedOperationException(); }
    @Override public boolean isEnableLongProcessRequest() { return configuration.isEnableLongProcessRequest(); }
    @Override public boolean isWaitForAcceptReply() { return configuration.isWaitForAcceptReply(); }
    @Override public ActivityDetectionConfig getActivityDetectionConfig() { return configuration.getActivityDetectionConfig(); }
    @Override public ApiKeyConfig getApiKeyConfig() { return configuration.getApiKeyConfig(); }
    @Override public JsonObject getDeviceDataJson() { return new JsonObject(); }
}
