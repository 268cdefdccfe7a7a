/*
 * Read-only view of the SDK client's settings for the API layer: authentication state,
 * credentials, request flags, activity detection and API key settings, and the device data as
 * JSON.
 */
package evlaria;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import evlaria.account.UserCredentials;
import evlaria.models.configuration.ActivityDetectionConfig;
import evlaria.models.configuration.ApiKeyConfig;

/** The configuration the API layer reads from the SDK client. */
public interface ApiConfigProvider {
    boolean isAuthenticated();

    @NonNull
    UserCredentials getUserCredentials();

    boolean isEnableLongProcessRequest();

    boolean isWaitForAcceptReply();

    @NonNull
    ActivityDetectionConfig getActivityDetectionConfig();

    ApiKeyConfig getApiKeyConfig();

    JsonObject getDeviceDataJson();
}
