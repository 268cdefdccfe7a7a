/*
 * Packs one of two deferred jobs into a Runnable. The constructor used fixes type, and run() casts
 * the four Object slots back to that constructor's argument types, so a task is only valid with
 * the pairing its constructor sets. Type 0 registers a push token for the current user. Any other
 * type reports a failed end-shift request.
 */
package evlaria;

import evlaria.connection.http.api.ShiftApiManager;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.models.ResponseData;
import evlaria.shift.EndShiftResultCallback;

import org.json.JSONObject;

public final class ClientRequestTask implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ClientRequestTask(BringgSDKClient client, String token, String pushType, ResponseCallback callback) {
        this.type = 0;
        this.first = client;
        this.second = token;
        this.third = pushType;
        this.fourth = callback;
    }

    public ClientRequestTask(ShiftApiManager apiManager, WrappedResponse response, EndShiftResultCallback callback, JSONObject body) {
        this.type = 1;
        this.first = apiManager;
        this.second = response;
        this.third = callback;
        this.fourth = body;
    }

    @Override
    public final void run() {
        switch(type) {
            case 0:
                BringgSDKClient client = (BringgSDKClient) first;
                String token = (String) second;
                String pushType = (String) third;
                ResponseCallback callback = (ResponseCallback) fourth;
                // The user id is read from the login supervisor when run() executes, not when the
                // task is built, so it reflects whoever is logged in at that moment.
                client.getApi().registerToPushService(token, pushType, client.loginSupervisor.getUserId(), callback);
                break;
            default:
                ShiftApiManager apiManager = (ShiftApiManager) first;
                WrappedResponse response = (WrappedResponse) second;
                EndShiftResultCallback errorCallback = (EndShiftResultCallback) third;
                JSONObject body = (JSONObject) fourth;
                // The generic API error handler is told first, tagged with the "/shift" path. Only
                // then does the caller's callback get the status code, message and error code
                // parsed from body.
                apiManager.errorCallback.onApiError(new ResponseData(response, "/shift", null));
                errorCallback.onError(apiManager.getStatusCode(response), apiManager.getErrorMessage(body), apiManager.getErrorCode(body));
                break;
        }
    }
}
